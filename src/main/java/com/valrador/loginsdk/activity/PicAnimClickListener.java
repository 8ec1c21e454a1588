/*
 * Click handler that starts the preview's hide animation, then uses DelayedMessageTask on a new
 * Timer to ask the activity's handler to close the screen 500 ms later.
 */
package com.valrador.loginsdk.activity;

import android.view.View;

import java.util.Timer;

class PicAnimClickListener implements View.OnClickListener {
    final SelectPicActivity activity;
    PicAnimClickListener(SelectPicActivity activity) {
        this.activity = activity;
    }

    /*
     * 播放隐藏动画，500ms后通知关闭页面
     */
     @Override
     public void onClick(View v) {
         activity.previewLayout.startAnimation(activity.hideAnimation);
         Timer timer = new Timer();
         DelayedMessageTask task = new DelayedMessageTask(this);
         timer.schedule(task, 500);
     }
}
