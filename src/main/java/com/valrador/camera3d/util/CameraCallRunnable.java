/*
 * Wraps one deferred call: when run, it passes the count captured at construction to the given
 * controller's updateCount, on whatever thread runs it.
 */
package com.valrador.camera3d.util;

final class CameraCallRunnable implements Runnable {
    final com.valrador.camera3d.camera.CameraController camera;
    final int count;

    CameraCallRunnable(com.valrador.camera3d.camera.CameraController camera, int count) {
        this.camera = camera;
        this.count = count;
    }

    public void run() {
        camera.updateCount(count);
    }
}
