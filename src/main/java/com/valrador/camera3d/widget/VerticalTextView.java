/*
 * TextView that lays out its text horizontally and draws it turned a quarter turn. Measure and
 * frame dimensions are swapped so the text layout sees a wide, short area, and draw() rotates the
 * canvas to fit. Bottom vertical gravity chooses reading bottom-to-top; any other gravity reads
 * top-to-bottom.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView which draws its text vertically.
 */
public class VerticalTextView extends TextView {

    final boolean rotated;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final int gravity = getGravity();
        // Bottom gravity is changed to top because, after the -90 rotation, the text's top edge
        // lies at the view's visual left side.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK)| Gravity.TOP);
            rotated = false;
        } else {
            rotated = true;
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(final int left, final int top, final int right, final int bottom) {
        // Swaps the frame's size, keeping its left and top: a 40-wide, 200-tall slot becomes 200
        // wide and 40 tall, the shape the horizontal text layout needs.
        return super.setFrame(left, top, bottom - top + left, right - left + top);
    }

    @Override
    public void draw(final Canvas canvas) {
        if (rotated) {
            // Rotation by +90 after shifting by the height turns the horizontal layout so it reads
            // top-to-bottom; the other branch reads bottom-to-top.
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
        }

        // REPLACE sets the clip to the view bounds in the rotated coordinates, discarding any clip
        // inherited from the parent.
        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
        super.draw(canvas);
    }

}
