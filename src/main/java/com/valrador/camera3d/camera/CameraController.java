/*
 * Tracks auto focus for a camera preview and turns taps, shutter presses and focus results into
 * calls to a FocusListener, which drives the camera, and a StateListener, which draws the focus
 * marks. State moves from IDLE to FOCUSING when autoFocus runs, to SUCCESS or FAIL in onAutoFocus,
 * and back to IDLE on a capture, a cancel or a preview stop; FOCUSING_SNAP_ON_FINISH marks a shot
 * waiting for focus. Most actions do nothing until setPreviewSize has given a non-zero size with
 * parameters set. Taps are mapped through viewToDriver into driver areas, and a message on the
 * given looper drops a touch focus after 3 s.
 */
package com.valrador.camera3d.camera;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valrador.camera3d.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Focus state machine of the photo fragments: touch focus, focus before a shot, the AE/AWB lock
 * while the shutter is held, and the focus UI. The fragment drives the device through
 * {@link FocusListener} and draws through {@link StateListener}.
 */
public class CameraController {
    private static final int RESET_TOUCH_FOCUS = 0;
    private static final int RESET_TOUCH_FOCUS_DELAY = 3000;

    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    /** Focusing, and the picture is taken as soon as focus ends. */
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;

    private static final String FOCUS_MODE_AUTO = "auto";

    /** Camera drivers address the preview as -1000..1000 on both axes. */
    private static final int DRIVER_RANGE = 1000;

    public interface FocusListener {
        void autoFocus();

        void cancelAutoFocus();

        boolean capture();

        void startFaceDetection();

        void stopFaceDetection();

        void setFocusParameters();
    }

    public interface StateListener {
        void showFocusStart();

        void showFocusSuccess(boolean timeout);

        void showFocusFail(boolean timeout);

        void clearFocus();

        void setFocusPosition(int x, int y);

        boolean hasFaces();

        void pauseFaceDetection();

        void resumeFaceDetection();
    }

    /**
     * Changed only inside this class; SUCCESS and FAIL stay until a capture, a cancel, a new focus
     * or a preview stop.
     */
    private int state = STATE_IDLE;
    private boolean initialized;
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    private boolean lockAeAwbNeeded;
    /**
     * True while exposure and white balance are held; each change to it here is followed by
     * listener.setFocusParameters.
     */
    private boolean aeAwbLock;
    private boolean mirror;
    private int displayOrientation;
    private int previewWidth;
    private int previewHeight;
    /** Maps preview view coordinates to driver coordinates. */
    private final Matrix viewToDriver = new Matrix();
    private List<Camera.Area> focusAreas;
    private List<Camera.Area> meteringAreas;
    private String overrideFocusMode;
    private final String[] defaultFocusModes;
    private Camera.Parameters parameters;
    private final FocusListener listener;
    private final StateListener stateListener;
    private final Handler handler;
    private int captureCount;

    public CameraController(String[] defaultFocusModes, Camera.Parameters parameters,
            FocusListener listener, boolean mirror, Looper looper, StateListener stateListener) {
        this.defaultFocusModes = defaultFocusModes;
        this.listener = listener;
        this.stateListener = stateListener;
        // Runs on the given looper, so the delayed RESET_TOUCH_FOCUS and the state changes it
        // makes happen on that thread.
        this.handler = new MainHandler(looper);
        setParameters(parameters);
        setMirror(mirror);
    }

    public void setParameters(Camera.Parameters parameters) {
        if (parameters == null) {
            return;
        }
        this.parameters = parameters;
        focusAreaSupported = DisplayUtil.isFocusAreaSupported(parameters);
        meteringAreaSupported = DisplayUtil.isMeteringAreaSupported(parameters);
        // A lock is wanted when either of the two locks is supported.
        lockAeAwbNeeded = DisplayUtil.isAutoExposureLockSupported(parameters)
                || DisplayUtil.isAutoWhiteBalanceLockSupported(parameters);
    }

    public void setPreviewSize(int width, int height) {
        if (previewWidth != width || previewHeight != height) {
            previewWidth = width;
            previewHeight = height;
            updateMatrix();
            // Recomputed only when the size changes; while it is false, most input methods return
            // at once.
            initialized = parameters != null && width > 0 && height > 0;
        }
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
        updateMatrix();
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
        updateMatrix();
    }

    private void updateMatrix() {
        // Without a preview size the previous matrix is kept.
        if (previewWidth == 0 || previewHeight == 0) {
            return;
        }
        // Driver space is rotated with the display and mirrored for the front camera, then
        // stretched over the preview.
        Matrix driverToView = new Matrix();
        driverToView.setScale(mirror ? -1 : 1, 1);
        driverToView.postRotate(displayOrientation);
        driverToView.postScale(previewWidth / (2f * DRIVER_RANGE), previewHeight / (2f * DRIVER_RANGE));
        driverToView.postTranslate(previewWidth / 2f, previewHeight / 2f);
        // Example: with a 1000x800 preview, no mirror and orientation 0, driver (-1000,-1000) is
        // scaled by 0.5 and 0.4 to (-500,-400) and moved to (0,0), and driver (1000,1000) lands on
        // (1000,800). The inverse maps view (500,400) to driver (0,0).
        driverToView.invert(viewToDriver);
    }

    public void onShutterDown() {
        if (!initialized) {
            return;
        }
        if (needAutoFocusCall()) {
            // No new focus starts while one runs or while a result is still held, so a tap's
            // success or failure is reused for the shot.
            if (state != STATE_FOCUSING && state != STATE_SUCCESS && state != STATE_FAIL) {
                autoFocus();
            }
        }
        // The exposure and white balance stay as they are while the shutter is held.
        if (lockAeAwbNeeded && !aeAwbLock) {
            aeAwbLock = true;
            listener.setFocusParameters();
        }
    }

    public void onShutterUp() {
        if (!initialized) {
            return;
        }
        if (needAutoFocusCall() && (state == STATE_FOCUSING || state == STATE_SUCCESS
                || state == STATE_FAIL)) {
            cancelAutoFocus();
        }
        // While a shot waits for focus the lock stays on through onShutterUp, so the picture is
        // taken with the held exposure.
        if (lockAeAwbNeeded && aeAwbLock && state != STATE_FOCUSING_SNAP_ON_FINISH) {
            aeAwbLock = false;
            listener.setFocusParameters();
        }
    }

    /**
     * Takes the picture now, or once the running focus ends.
     */
    public void doSnap() {
        if (!initialized) {
            return;
        }
        // Fixed focus modes, an idle camera and a finished focus all shoot at once. While
        // focusing, the shot is deferred to onAutoFocus. A second doSnap in
        // FOCUSING_SNAP_ON_FINISH does nothing.
        if (!needAutoFocusCall() || state == STATE_SUCCESS || state == STATE_FAIL
                || state == STATE_IDLE) {
            capture();
        } else if (state == STATE_FOCUSING) {
            state = STATE_FOCUSING_SNAP_ON_FINISH;
        }
    }

    public void onAutoFocus(boolean focused, boolean shutterDown) {
        // Results that arrive in IDLE, SUCCESS or FAIL, such as after a cancel, are ignored.
        if (state == STATE_FOCUSING_SNAP_ON_FINISH) {
            state = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            // The shot is taken whether focus succeeded or failed.
            capture();
        } else if (state == STATE_FOCUSING) {
            state = focused ? STATE_SUCCESS : STATE_FAIL;
            updateFocusUI();
            // A touch focus is kept for a while, then the camera goes back to its own focus.
            if (focusAreas != null) {
                handler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
            }
            // If the shutter is still held when focus lands, the lock is turned on here if it is
            // not on already.
            if (shutterDown && lockAeAwbNeeded && !aeAwbLock) {
                aeAwbLock = true;
                listener.setFocusParameters();
            }
        }
    }

    public void onAutoFocusMoving(boolean moving) {
        // Continuous focus movement is only drawn while no touch focus or shot focus is running.
        if (!initialized || state != STATE_IDLE) {
            return;
        }
        if (stateListener.hasFaces()) {
            stateListener.clearFocus();
            return;
        }
        if (moving) {
            stateListener.showFocusStart();
        } else {
            stateListener.showFocusSuccess(true);
        }
    }

    public void onSingleTapUp(int x, int y) {
        // A tap during a pending shot is ignored, so the shot is not cancelled.
        if (!initialized || state == STATE_FOCUSING_SNAP_ON_FINISH) {
            return;
        }
        // A new tap replaces the focus the last tap started.
        if (focusAreas != null && (state == STATE_FOCUSING || state == STATE_SUCCESS
                || state == STATE_FAIL)) {
            cancelAutoFocus();
        }
        // Example: a 1000x800 preview gives a 200-pixel focus square and a 300-pixel metering
        // square, both centred on the tap.
        int areaSize = Math.min(previewWidth, previewHeight) / 4;
        if (focusAreaSupported) {
            focusAreas = toAreas(x, y, areaSize);
        }
        if (meteringAreaSupported) {
            meteringAreas = toAreas(x, y, areaSize * 3 / 2);
        }
        stateListener.setFocusPosition(x, y);
        // Face detection is paused on both sides while the touch focus holds, and
        // setFocusParameters pushes the new areas before focusing starts.
        stateListener.pauseFaceDetection();
        listener.stopFaceDetection();
        listener.setFocusParameters();
        if (focusAreaSupported) {
            autoFocus();
        } else {
            // Without focus areas there is no autoFocus call and so no onAutoFocus, so the reset
            // timer is started here.
            updateFocusUI();
            handler.removeMessages(RESET_TOUCH_FOCUS);
            handler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
        }
    }

    /**
     * Focuses on the given rectangle of the preview view.
     */
    public void setFocusRect(Rect rect) {
        if (!initialized) {
            return;
        }
        if (focusAreaSupported) {
            // Unlike a tap, the given rectangle is used as it is for both areas, with no clamping
            // into the preview before mapping.
            focusAreas = toAreas(new RectF(rect));
        }
        if (meteringAreaSupported) {
            meteringAreas = toAreas(new RectF(rect));
        }
        listener.setFocusParameters();
        if (focusAreaSupported) {
            autoFocus();
        }
    }

    private List<Camera.Area> toAreas(int x, int y, int size) {
        // The square is slid back inside the preview. With 1000x800 and a 200 square, a tap at
        // (980,100) gives left clamp(880,0,800)=800 and top clamp(0,0,600)=0, so the square is
        // 800..1000 by 0..200.
        int left = clamp(x - size / 2, 0, previewWidth - size);
        int top = clamp(y - size / 2, 0, previewHeight - size);
        return toAreas(new RectF(left, top, left + size, top + size));
    }

    private List<Camera.Area> toAreas(RectF viewRect) {
        viewToDriver.mapRect(viewRect);
        // Continuing the example, that square maps to driver x 600..1000 and y -1000..-500.
        // Rounding can push an edge past ±1000, so each side is clamped.
        Rect rect = new Rect(clamp(Math.round(viewRect.left), -DRIVER_RANGE, DRIVER_RANGE),
                clamp(Math.round(viewRect.top), -DRIVER_RANGE, DRIVER_RANGE),
                clamp(Math.round(viewRect.right), -DRIVER_RANGE, DRIVER_RANGE),
                clamp(Math.round(viewRect.bottom), -DRIVER_RANGE, DRIVER_RANGE));
        List<Camera.Area> areas = new ArrayList<Camera.Area>();
        // A single area of weight 1, the lowest weight the camera API accepts.
        areas.add(new Camera.Area(rect, 1));
        return areas;
    }

    private static int clamp(int value, int min, int max) {
        // When the square is larger than the preview, max is below min, and the square starts at
        // the edge (min).
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    public void onPreviewStarted() {
        state = STATE_IDLE;
    }

    public void onPreviewStopped() {
        state = STATE_IDLE;
        resetTouchFocus();
        updateFocusUI();
    }

    public void onCameraReleased() {
        onPreviewStopped();
    }

    private void autoFocus() {
        listener.autoFocus();
        state = STATE_FOCUSING;
        stateListener.pauseFaceDetection();
        updateFocusUI();
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void cancelAutoFocus() {
        resetTouchFocus();
        listener.cancelAutoFocus();
        stateListener.resumeFaceDetection();
        state = STATE_IDLE;
        updateFocusUI();
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    private void capture() {
        // State returns to IDLE only when the listener accepts the capture; otherwise SUCCESS or
        // FAIL stays, and doSnap can try again.
        if (listener.capture()) {
            state = STATE_IDLE;
            handler.removeMessages(RESET_TOUCH_FOCUS);
        }
    }

    public void updateFocusUI() {
        if (!initialized) {
            return;
        }
        if (state == STATE_IDLE) {
            // In IDLE a touch focus that is still set keeps its mark; without one the mark is
            // cleared.
            if (focusAreas == null) {
                stateListener.clearFocus();
            } else {
                stateListener.showFocusStart();
            }
        } else if (state == STATE_FOCUSING || state == STATE_FOCUSING_SNAP_ON_FINISH) {
            stateListener.showFocusStart();
        } else if (state == STATE_SUCCESS) {
            stateListener.showFocusSuccess(false);
        } else if (state == STATE_FAIL) {
            stateListener.showFocusFail(false);
        }
    }

    /**
     * Drops a touch focus: the camera focuses on its own again.
     */
    public void resetTouchFocus() {
        if (!initialized) {
            return;
        }
        stateListener.clearFocus();
        focusAreas = null;
        meteringAreas = null;
    }

    public void removeMessages() {
        handler.removeMessages(RESET_TOUCH_FOCUS);
    }

    public void overrideFocusMode(String focusMode) {
        overrideFocusMode = focusMode;
    }

    /**
     * The forced mode if there is one, auto while a touch focus is set, else the first default
     * mode the camera supports.
     */
    public String getFocusMode() {
        if (overrideFocusMode != null) {
            return overrideFocusMode;
        }
        // parameters must already have been set to a non-null value when this is called.
        List<String> supported = parameters.getSupportedFocusModes();
        if (focusAreaSupported && focusAreas != null) {
            return FOCUS_MODE_AUTO;
        }
        if (defaultFocusModes != null) {
            for (String mode : defaultFocusModes) {
                if (DisplayUtil.isSupported(mode, supported)) {
                    return mode;
                }
            }
        }
        if (DisplayUtil.isSupported(FOCUS_MODE_AUTO, supported)) {
            return FOCUS_MODE_AUTO;
        }
        return parameters.getFocusMode();
    }

    private boolean needAutoFocusCall() {
        String focusMode = getFocusMode();
        // In infinity, fixed and edof modes the lens does not focus, so onShutterDown, onShutterUp
        // and doSnap skip focusing.
        return !("infinity".equals(focusMode) || "fixed".equals(focusMode)
                || "edof".equals(focusMode));
    }

    public void setAeAwbLock(boolean lock) {
        aeAwbLock = lock;
    }

    public boolean getAeAwbLock() {
        return aeAwbLock;
    }

    public List<Camera.Area> getFocusAreas() {
        return focusAreas;
    }

    public List<Camera.Area> getMeteringAreas() {
        return meteringAreas;
    }

    public boolean isFocusCompleted() {
        return state == STATE_SUCCESS || state == STATE_FAIL;
    }

    public boolean isFocusingSnapOnFinish() {
        return state == STATE_FOCUSING_SNAP_ON_FINISH;
    }

    /**
     * Keeps a count handed over from another thread.
     */
    public void updateCount(int count) {
        captureCount = count;
    }

    private class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RESET_TOUCH_FOCUS) {
                // After 3 s the touch focus ends: the areas are cleared, the camera's focus is
                // cancelled, state returns to IDLE and face detection restarts.
                cancelAutoFocus();
                listener.startFaceDetection();
            }
        }
    }
}
