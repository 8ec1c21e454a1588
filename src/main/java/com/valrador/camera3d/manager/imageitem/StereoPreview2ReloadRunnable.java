/*
 * Runnable wrapper that calls the activity's startUpload when run, so the call can be posted or
 * scheduled.
 */
package com.valrador.camera3d.manager.imageitem;

class StereoPreview2ReloadRunnable implements Runnable {
    final StereoPreview2Activity activity;

    StereoPreview2ReloadRunnable(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.startUpload();
    }
}
