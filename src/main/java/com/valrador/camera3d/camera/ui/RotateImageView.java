package com.valrador.camera3d.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that turns against the device orientation, so its content stays upright.
 */
public class RotateImageView extends ImageView {
    private static final int ANIMATION_DURATION = 300;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Turns the view to -degree, the short way round; degree is a device orientation such as 0,
     * 90, 180 or 270.
     */
    public void setOrientation(int degree, boolean animation) {
        float current = getRotation();
        // The degree is first wrapped into 0..359, so -90 and 270 give the same target; 450 gives
        // -90.
        float target = -(((degree % 360) + 360) % 360);
        // The turn is brought into -180..180, so the view never spins the long way.
        float delta = ((target - current) % 360 + 540) % 360 - 180;
        // A running turn stops where it is; the new turn starts from the angle read above.
        clearAnimation();
        animate().cancel();
        if (animation) {
            // The rotation is not wrapped, so over many turns it can pass -360..360; only each
            // step stays within 180 degrees.
            animate().rotation(current + delta).setDuration(ANIMATION_DURATION).start();
        } else {
            setRotation(current + delta);
        }
    }
}
