/*
 * Routes each touch on the camera preview through three consumers in fixed order: the render
 * overlay, then a pinch detector while zoom is enabled, then a tap detector. A pinch is forwarded
 * to the ZoomController and, once begun, holds every event until the finger-up or cancel that ends
 * the touch. A tap is reported to the GestureListener with the overlay as its view.
 */
package com.valrador.camera3d.camera;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.valrador.camera3d.camera.ui.CameraPanel;
import com.valrador.camera3d.camera.ui.RenderOverlay;
import com.valrador.camera3d.camera.ui.ZoomController;

/**
 * Turns touches on the preview into camera gestures: a tap focuses there, a pinch zooms.
 */
public class GestureHandler {

    public interface GestureListener {
        void onSingleTapUp(View view, int x, int y);
    }

    private final GestureListener listener;
    private final ZoomController zoomController;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private RenderOverlay overlay;
    private boolean enabled = true;
    private boolean zoomEnabled;
    /**
     * Set when a pinch begins and cleared only on ACTION_UP or ACTION_CANCEL, not in onScaleEnd.
     * So if a pinch ends with one finger still down, the rest of that touch is still swallowed and
     * cannot become a tap.
     */
    private boolean zooming;

    public GestureHandler(CameraActivity activity, GestureListener listener,
            ZoomController zoomController, CameraPanel cameraPanel) {
        this.listener = listener;
        this.zoomController = zoomController;
        gestureDetector = new GestureDetector(activity, new TapListener());
        scaleDetector = new ScaleGestureDetector(activity, new ZoomListener());
    }

    public void setRenderOverlay(RenderOverlay overlay) {
        this.overlay = overlay;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    /**
     * Returns whether the event was taken. Nothing is taken while gestures are off.
     */
    public boolean dispatchTouch(MotionEvent m) {
        if (!enabled) {
            return false;
        }
        // The overlay sees each event first, and an event it takes reaches neither detector.
        if (overlay != null && overlay.directDispatchTouch(m)) {
            return true;
        }
        if (zoomEnabled) {
            // Fed every event, not only during a pinch, because the detector must see the second
            // finger go down to start one.
            scaleDetector.onTouchEvent(m);
            if (zooming || scaleDetector.isInProgress()) {
                if (m.getActionMasked() == MotionEvent.ACTION_UP
                        || m.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    zooming = false;
                }
                return true;
            }
        }
        gestureDetector.onTouchEvent(m);
        // While enabled, every event is reported as taken, even when no tap results.
        return true;
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true keeps the detector tracking the touch sequence, which it needs in
            // order to report onSingleTapUp.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            listener.onSingleTapUp(overlay, (int) e.getX(), (int) e.getY());
            return true;
        }
    }

    /** Hands the pinch to the zoom ring. */
    private class ZoomListener implements ScaleGestureDetector.OnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            zooming = true;
            return zoomController.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return zoomController.onScale(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            zoomController.onScaleEnd(detector);
        }
    }
}
