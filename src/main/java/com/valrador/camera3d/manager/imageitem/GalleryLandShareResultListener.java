/*
 * Turns the share tool's outcome into the landscape share screen's result: a completed share
 * returns RESULT_OK, a cancelled one returns RESULT_CANCELED, and the screen finishes in both
 * cases.
 */
package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;

class GalleryLandShareResultListener implements ShareTool.ShareListener {

    final GalleryLandShareActivity activity;

    GalleryLandShareResultListener(GalleryLandShareActivity activity) {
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
