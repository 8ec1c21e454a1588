/*
 * Runs on a Timer thread, so it hands the hiding of the toast texts to the activity's UI thread.
 */
package com.valrador.camera3d.vralbum;

import java.util.TimerTask;

class HideViewsTask extends TimerTask {
    final VRAlbumActivity activity;

    HideViewsTask(VRAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new HideViewsRunnable(this));
    }
}
