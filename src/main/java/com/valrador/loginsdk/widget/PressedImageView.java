/*
 * Image view that halves its image opacity while pressed or disabled and restores full opacity on
 * release or enable, leaving views without a drawable untouched.
 */
package com.valrador.loginsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PressedImageView extends ImageView {

    public PressedImageView(Context context) {
        super(context);
    }

    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Alpha 128 of 255 is about half opacity; without an image the state is only forwarded to
        // the superclass.
        if (this.getDrawable() != null) {
            if (pressed) {
                this.setImageAlpha(128);
                this.invalidate();
            } else {
                this.setImageAlpha(255);
                this.invalidate();
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Both overrides write the same image alpha, so the most recent press or enable change
        // decides it.
        super.setEnabled(enabled);
        if (this.getDrawable() != null) {
            if (enabled) {
                this.setImageAlpha(255);
                this.invalidate();
            } else {
                this.setImageAlpha(128);
                this.invalidate();
            }
        }
    }
}
