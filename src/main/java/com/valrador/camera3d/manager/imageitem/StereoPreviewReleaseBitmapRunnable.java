/*
 * Releases the activity's texture holder and nulls the field, so the next set-bitmap runnable
 * allocates a fresh one; a null holder is skipped.
 */
package com.valrador.camera3d.manager.imageitem;

class StereoPreviewReleaseBitmapRunnable implements Runnable {
    final StereoPreviewActivity activity;

    StereoPreviewReleaseBitmapRunnable(StereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.editorHelper != null) {
            this.activity.editorHelper.release();
            this.activity.editorHelper = null;
        }
    }
}
