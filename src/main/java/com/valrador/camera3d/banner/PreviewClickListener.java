/*
 * On a tap on the preview image, plays the hide animation and after 300 ms posts message 291
 * through PreviewHideTask, so the handler hides the overlay. Taps that isDoubleClick rejects are
 * ignored.
 */
package com.valrador.camera3d.banner;

import android.view.View;

import java.util.Timer;

class PreviewClickListener implements View.OnClickListener {

    final RecommendDetailActivity activity;

    PreviewClickListener(RecommendDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(!RecommendDetailActivity.isDoubleClick()){
            activity.previewLayout.startAnimation(activity.hideAnim);
            // A new Timer, with its own thread, is made for each accepted tap, and the message is
            // sent from that thread.
            Timer timer = new Timer();
            timer.schedule(new PreviewHideTask(this), 300);
        }
    }

}
