/*
 * Turns the share tool's outcome into the share screen's result: RESULT_OK after a share,
 * RESULT_CANCELED after a cancel, and the screen finishes either way.
 */
package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;

class GalleryShareResultListener implements ShareTool.ShareListener {

    final GalleryShareActivity activity;

    GalleryShareResultListener(GalleryShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShared() {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onCancelled() {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
