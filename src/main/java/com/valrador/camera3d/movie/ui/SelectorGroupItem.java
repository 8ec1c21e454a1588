/*
 * A FrameLayout for a menu entry that finds its icon and title children after inflation. Only when
 * both children exist does selection swap the background drawable on or off. It also carries a
 * checked flag that setChecked sets.
 */
package com.valrador.camera3d.movie.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrador.uo.vn.vrcamera.R;

/**
 * Menu group item that highlights its background when selected.
 */
public class SelectorGroupItem extends FrameLayout {
    ImageView iconView;
    TextView titleView;
    Boolean checked = false;

    public SelectorGroupItem(final Context context) {
        super(context);
    }

    public SelectorGroupItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorGroupItem(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // These ids must exist in the inflated layout. Otherwise the fields stay null and
        // setSelected changes nothing.
        iconView = (ImageView) findViewById(R.id.id_index_item_image);
        titleView = (TextView) findViewById(R.id.id_index_item_text);
    }

    @Override
    public void setPressed(final boolean pressed) {
        super.setPressed(pressed);
        if (iconView != null && titleView == null) {
        }
    }

    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);
        if (iconView != null && titleView != null) {
            if (selected) {
                setBackgroundResource(R.drawable.ic_paster_group_bg);
                // invalidate forces a redraw so the background change shows at once.
                invalidate();
            } else {
                setBackgroundColor(Color.TRANSPARENT);
                invalidate();
            }
        }
    }

    public void setChecked() {
        // This only ever sets the flag to true; nothing in this class clears it.
        checked = true;
    }
}
