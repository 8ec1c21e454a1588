/*
 * Runs a 400 ms shrink-and-fade on the given image view. It makes the view visible first and hides
 * it again once the run ends.
 */
package com.valrador.camera3d.camera;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Plays the just-taken photo shrinking away towards the thumbnail.
 */
public class OrientationHelper {
    /** The thumbnail gets the photo when the animation ends. */
    private static final int DURATION = 400;

    public void animateThumbnail(final ImageView view) {
        AnimationSet set = new AnimationSet(true);
        // Scales from full size down to a tenth on both axes, pivoting on the middle of the view's
        // bottom edge (0.5 of the width, 1.0 of the height), so the image shrinks down towards
        // that edge.
        set.addAnimation(new ScaleAnimation(1f, 0.1f, 1f, 0.1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f));
        // The fade from opaque to transparent runs alongside the scale, and both share the set's
        // duration and interpolator.
        set.addAnimation(new AlphaAnimation(1f, 0f));
        set.setDuration(DURATION);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fillAfter the view would snap back to full size and opacity when the
                // animation ends, so it is hidden instead.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // A previous run left the view invisible, so it must be shown again before the animation
        // starts or nothing would be seen.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(set);
    }
}
