package com.valrador.camera3d.camera;

/**
 * Takes the shot that was asked for while the camera was busy. The request is cleared first, so
 * it is taken once.
 */
class CaptureRunnable implements Runnable {
    final PhotoBaseFragment fragment;

    CaptureRunnable(PhotoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Cleared before capture(), so a request set again during capture() is kept.
        fragment.captureWhenReady = false;
        fragment.capture();
    }
}
