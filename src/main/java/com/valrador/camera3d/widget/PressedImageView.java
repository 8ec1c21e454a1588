package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image button dimmed while pressed or disabled: the login SDK's PressedImageView under the app's
 * package.
 */
public class PressedImageView extends com.valrador.loginsdk.widget.PressedImageView {

    public PressedImageView(Context context) {
        super(context);
    }

    public PressedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Layouts and styles reach the login SDK's view unchanged through these constructors.
     */
    public PressedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
