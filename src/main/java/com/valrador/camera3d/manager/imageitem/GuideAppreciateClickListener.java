package com.valrador.camera3d.manager.imageitem;

import android.view.View;

/**
 * Returns from the appreciate page to the caller when it is already showing, otherwise navigates
 * the web view there first.
 */
class GuideAppreciateClickListener implements View.OnClickListener {

    final StereoPreviewGuideActivity activity;

    GuideAppreciateClickListener(StereoPreviewGuideActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // getUrl() can return null before any page has loaded, so equals is called on the
        // constant.
        if ("file:///android_asset/stereo_preview_appreciate.html".equals(activity.webView.getUrl())) {
            activity.finish();
        } else {
            activity.webView.loadUrl("file:///android_asset/stereo_preview_appreciate.html");
        }
    }
}
