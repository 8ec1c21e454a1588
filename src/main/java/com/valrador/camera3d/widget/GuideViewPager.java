package com.valrador.camera3d.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager that draws one background bitmap stretched over its whole area behind the pages.
 */
public class GuideViewPager extends ViewPager {

    private Bitmap background;
    private final Rect destRect = new Rect();

    public GuideViewPager(Context context) {
        super(context);
    }

    public GuideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * null removes the background; invalidate redraws at once.
     */
    public void setBackGroud(Bitmap bitmap) {
        this.background = bitmap;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (background != null) {
            // drawn at the scroll position so it stays put while the pages move
            destRect.set(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
            // A null source rectangle takes the whole bitmap, stretched to the view, so its aspect
            // ratio is not kept.
            canvas.drawBitmap(background, null, destRect, null);
        }
        // The background is drawn before the pages so they paint over it.
        super.dispatchDraw(canvas);
    }
}
