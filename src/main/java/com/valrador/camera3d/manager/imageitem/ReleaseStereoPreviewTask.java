/*
 * This runnable frees the stereo preview's shared texture holder and clears the static reference;
 * the load listener then allocates a fresh holder on the next result.
 */
package com.valrador.camera3d.manager.imageitem;

class ReleaseStereoPreviewTask implements Runnable {

    final CloudStereoPreviewActivity activity;

    ReleaseStereoPreviewTask(CloudStereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The null check makes a second run do nothing.
        if (CloudStereoPreviewActivity.photoHelper != null) {
            CloudStereoPreviewActivity.photoHelper.release();
            CloudStereoPreviewActivity.photoHelper = null;
        }
    }
}
