/*
 * Back control that inflates its own layout into this LinearLayout and dims its icon to half
 * opacity while pressed, restoring full opacity on release.
 */
package com.valrador.loginsdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrador.loginsdk.ResourceIds;

public class BackView extends LinearLayout {

    private ImageView icon;

    public BackView(Context context) {
        this(context, null);
    }

    /**
     * setImageResource and setPressed rely on icon, which this constructor sets for both constructors.
     */
    public BackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly, so findViewById below
        // can reach the icon.
        inflater.inflate(ResourceIds.Layout2.widget_back_layout, this);
        icon = (ImageView) findViewById(ResourceIds.Ids.back_icon);
    }

    public void setImageResource(int id) {
        icon.setImageResource(id);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // With no drawable the alpha is left alone, though the press state still reaches the
        // superclass first.
        if (icon.getDrawable() != null) {
            if (pressed) {
                icon.setImageAlpha(128);
                this.invalidate();
            } else {
                icon.setImageAlpha(255);
                this.invalidate();
            }
        }
    }
}
