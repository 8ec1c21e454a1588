/*
 * Hides both the left and right toast texts of the activity held by its HideViewsTask, which posts
 * it to the UI thread.
 */
package com.valrador.camera3d.vralbum;

import android.view.View;

class HideViewsRunnable implements Runnable {
    final HideViewsTask task;

    HideViewsRunnable(HideViewsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.toastLeftText.setVisibility(View.GONE);
        task.activity.toastRightText.setVisibility(View.GONE);
    }
}
