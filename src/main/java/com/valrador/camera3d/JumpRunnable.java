/*
 * Runs when the splash delay ends. If an ad page was loaded, it shows the skip button, hides the
 * splash image and starts the countdown; otherwise it moves straight on.
 */
package com.valrador.camera3d;

import android.view.View;

class JumpRunnable implements Runnable {
    final WelcomeActivity activity;

    JumpRunnable(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(activity.webLoaded){
            activity.skipButton.setVisibility(View.VISIBLE);
            activity.picView.setVisibility(View.GONE);
            activity.skipTimer.start();
        } else {
            activity.skipToNext();
        }
    }
}
