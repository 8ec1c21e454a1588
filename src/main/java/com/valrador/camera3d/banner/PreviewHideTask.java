/*
 * Runs on the Timer thread and posts message 291 to RecommendDetailActivity's handler, which sets
 * the preview overlay to GONE on the main thread.
 */
package com.valrador.camera3d.banner;

import java.util.TimerTask;

class PreviewHideTask extends TimerTask {

    final PreviewClickListener clickListener;

    PreviewHideTask(PreviewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.activity.handler.sendEmptyMessage(291);
    }

}
