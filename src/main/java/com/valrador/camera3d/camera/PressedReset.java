package com.valrador.camera3d.camera;

/**
 * Reports a shutter button's release after the touch that released it is handled.
 */
class PressedReset implements Runnable {
    final ShutterButton button;
    final boolean pressed;

    PressedReset(ShutterButton button, boolean pressed) {
        this.button = button;
        this.pressed = pressed;
    }

    @Override
    public void run() {
        // Runs later from a queue and reports the pressed state stored at construction.
        button.dispatchPressed(pressed);
    }
}
