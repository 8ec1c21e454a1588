package com.valrador.camera3d;

import android.view.View;
import android.view.animation.Animation;

/**
 * Set on the slowest fly-in of the last guide page: once every image has arrived, the enter
 * button shows.
 */
class EnterAnimationListener implements Animation.AnimationListener {
    final GuideActivity activity;

    EnterAnimationListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The button appears only when this animation ends, so it stays hidden while the images
        // are still flying in.
        activity.enterButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
