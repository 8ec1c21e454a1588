/*
 * Runs on the main thread through runOnUiThread. It starts the show animation, makes the preview
 * overlay visible and has the image loader display the activity's current imageUrl with its
 * display options.
 */
package com.valrador.camera3d.banner;

import android.view.View;

class ShowPreviewRunnable implements Runnable {

    final RecommendDetailActivity activity;

    ShowPreviewRunnable(RecommendDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.previewLayout.startAnimation(activity.showAnim);
        activity.previewLayout.setVisibility(View.VISIBLE);
        activity.imageLoader.displayImage(activity.imageUrl, activity.previewImg, activity.displayOptions);
    }

}
