package com.valrador.camera3d.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.valrador.camera3d.camera.ui.RotateImageView;

/**
 * A button designed to be used for the on-screen shutter button of the camera.
 */
public class ShutterButton extends RotateImageView {
    private boolean touchEnabled = true;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A callback to be invoked when a ShutterButton's pressed state changes.
     */
    public interface ShutterListener {
        /**
         * Called when a ShutterButton has been pressed.
         */
        void onShutterPressed(boolean pressed);

        /**
         * Called when a ShutterButton has been clicked.
         */
        void onShutterClick();
    }

    private ShutterListener listener;
    private boolean lastPressed;

    /**
     * Sets a ShutterListener to receive pressed state changes.
     *
     * @param listener The ShutterListener to be notified.
     */
    public void setOnShutterButtonListener(ShutterListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // With touch disabled, events are not consumed, so there is no press or click.
        if (touchEnabled) {
            return super.dispatchTouchEvent(e);
        } else {
            return false;
        }
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean pressed = isPressed();
        if (pressed != lastPressed) {
            // The press is reported immediately. The release is posted, so it reaches the listener
            // after the current touch handling, including performClick.
            if (!pressed) {
                // report the release later through the message queue
                post(new PressedReset(this, pressed));
            } else {
                dispatchPressed(pressed);
            }
            lastPressed = pressed;
        }
    }

    final void dispatchPressed(boolean pressed) {
        if (listener != null) {
            listener.onShutterPressed(pressed);
        }
    }

    @Override
    public boolean performClick() {
        boolean result = super.performClick();
        // The click is forwarded only while the button is visible. The base click result is
        // returned either way.
        if (listener != null && getVisibility() == View.VISIBLE) {
            listener.onShutterClick();
        }
        return result;
    }
}
