/*
 * SeekBar drawn and touched vertically, with its minimum at the bottom. Measuring, sizing and
 * drawing hand the base horizontal SeekBar swapped dimensions and a rotated canvas. Touches are
 * turned into progress here instead of in the base class. On one device family at API level 19 the
 * thumb is placed by hand with positionThumb after each touch, and reset after each size change,
 * instead of relying on the base placement.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.valrador.camera3d.util.DebugLog;

public class VerticalSeekBar extends SeekBar {
	
	/**
	 * Kept here instead of being passed to the base class, so callbacks come only from ACTION_UP:
	 * onProgressChanged then onStopTrackingTouch, with no onStartTrackingTouch and no calls during
	 * moves.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    private static final String TAG = "VerticalSeekBar";
    /**
     * Kept so positionThumb can move the thumb drawable by hand.
     */
    private Drawable thumb;
    
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // The base measures itself as horizontal with width and height swapped, and the result is
        // swapped back so the view reports vertical dimensions.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onDraw(Canvas c) {
        // Rotating by -90 and shifting by the height maps the base's left-to-right track onto
        // bottom-to-top.
        c.rotate(-90);
        c.translate(-getHeight(),0);
        DebugLog.logVerbose("TAG", "getHeight()" + getHeight());
        super.onDraw(c);
    }
    public synchronized void setProgress(int progress){
        super.setProgress(progress);
        // Calling onSizeChanged again makes the base (and the device-specific path) recompute
        // thumb placement for the new progress.
        onSizeChanged(getWidth(),getHeight(),0,0);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {

            // DOWN falls through into MOVE, so a press sets progress at once.
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_MOVE:

                // Top of the view is max and bottom is 0. With max 100, height 400 and y 100,
                // progress is 100 - 25 = 75. Touches outside the view give out-of-range values,
                // which ProgressBar clamps to 0..max.
                setProgress(getMax()
                        - (int) (getMax() * event.getY() / getHeight()));
                // Device-specific path: positions the thumb by hand instead of letting
                // onSizeChanged place it.
                if (Build.VERSION.SDK.equals("19")&&Build.MANUFACTURER.contains("Meizu"))
                {
                    syncProgressFromTouch(event);
                }
                else
                {
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;

            case MotionEvent.ACTION_UP:
                setProgress(getMax()
                        - (int) (getMax() * event.getY() / getHeight()));
               DebugLog.logVerbose("TAG", "Progress"+getProgress());
                if (Build.VERSION.SDK.equals("19")&&Build.MANUFACTURER.contains("Meizu"))
                {
                    syncProgressFromTouch(event);
                }
                else
                {
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                DebugLog.logVerbose("TAG", "getWidth()" + getWidth());
                DebugLog.logVerbose("TAG", "getHeight()" + getHeight());
                if (seekBarChangeListener != null) {
                    seekBarChangeListener.onProgressChanged(this,getProgress(),true);
                    seekBarChangeListener.onStopTrackingTouch(this);
                }
                break;

            // A cancelled gesture keeps the progress from the last DOWN or MOVE and sends no
            // callback.
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        // Every event is consumed while enabled, so parents never receive these touches.
        return true;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.seekBarChangeListener = onSeekBarChangeListener;
    }

    /* Positions the thumb by hand on Meizu devices running SDK 19 */
    private void syncProgressFromTouch(MotionEvent event) {
        float scale;
        int y = (int) event.getY();
        int height = getHeight();

        // Clamps scale to 0..1. With height 200 and y 50, scale is 0.75, which gives progress 75
        // when max is 100.
        if (y > height){
            scale = 0.0f;

        }else if (y > 0){
            scale = 1.0f - (float) y / height;

        }else{
            scale = 1.0f;

        }
        setProgress(Math.round(getMax()*scale));
        // Must come after setProgress, because setProgress calls onSizeChanged, which on this path
        // puts the thumb back at offset 0.
        positionThumb(getHeight(), thumb, scale,0);
    }
    public void setThumb(Drawable d) {
        thumb = d;
        super.setThumb(d);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped for the base class, matching the swapped measurement in
        // onMeasure.
        super.onSizeChanged(h, w, oldw, oldh);
        if (Build.VERSION.SDK.equals("19")&&Build.MANUFACTURER.contains("Meizu"))
        {
            positionThumb(getHeight(), thumb, 0, 0);
        }
    }
    /**
     * Places the thumb at fraction offset along a track of length maxScrollX. A lineY of
     * Integer.MIN_VALUE keeps the old top and bottom; every caller here passes 0, so the top is 0
     * and the bottom is the thumb height.
     */
    private void positionThumb(final int maxScrollX, final Drawable thumb,
                                 final float offset, final int lineY) {

        if (thumb == null)
            return;

        final int thumbwidth = maxScrollX + getPaddingLeft() - getPaddingRight();
        final int thumbWidth = thumb.getIntrinsicWidth();
        final int thumbHeight = thumb.getIntrinsicHeight();

        // Example: track 400, no padding, thumb 40 wide, thumb offset 20, offset 0.5 gives 0.5 *
        // (400 - 40 + 40) = 200.
        final int thumbPos = (int) (offset * (thumbwidth - thumbWidth + getThumbOffset() * 2));

        int top,bottom;

        if (lineY == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            top = lineY;
            bottom = top + thumbHeight;
        }

        DebugLog.logDebug("TAG",
                " thumbPos " + thumbPos + " topBound " + top + " thumbPos + thumbWidth " + (thumbPos + thumbWidth) + " bottomBound " + bottom);


        // Centres the thumb on thumbPos (200 above gives left 180, right 220) and shifts it up by
        // half the view height, plus half the thumb width.
        thumb.setBounds(thumbPos - thumbWidth /2, top-getHeight()/2+thumbWidth/2,thumbPos + thumbWidth/2, bottom-getHeight()/2+thumbWidth/2);

        invalidate();

    }
}
