/*
 * Runnable wrapper that calls the activity's uploadPhoto when run, so the upload can be posted or
 * scheduled.
 */
package com.valrador.camera3d.manager.imageitem;

class StereoPreviewReloadRunnable implements Runnable {
    final StereoPreviewActivity activity;

    StereoPreviewReloadRunnable(StereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.uploadPhoto();
    }
}
