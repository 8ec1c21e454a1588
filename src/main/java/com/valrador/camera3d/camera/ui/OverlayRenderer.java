/*
 * Base for renderers hosted by a RenderOverlay: the overlay hands itself in through setOverlay and
 * gives bounds through layout, and draw delegates to the subclass's drawContent only while
 * visible. Changing visibility asks the overlay to redraw, and touches are declined by default so
 * subclasses that want them must override both touch methods.
 */
package com.valrador.camera3d.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Base renderer that draws on a {@link RenderOverlay} while it is visible.
 */
public abstract class OverlayRenderer implements RenderOverlay.Renderer {
    @SuppressWarnings("unused")
    private static final String TAG = "CAM OverlayRenderer";

    protected boolean visible;
    protected RenderOverlay overlay;

    /**
     * The redraw request is skipped until an overlay has been set.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidate();
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean handlesTouch() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent m) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (visible) {
            drawContent(canvas);
        }
    }

    @Override
    public void setOverlay(RenderOverlay overlay) {
        this.overlay = overlay;
    }

    /**
     * getWidth and getHeight derive from these bounds; for example left 10 and right 110 give a
     * width of 100.
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    public abstract void drawContent(Canvas canvas);
    protected int left;
    protected int top;
    protected int right;
    protected int bottom;


    /**
     * Null until setOverlay has been called.
     */
    protected Context getContext() {
        return overlay != null ? overlay.getContext() : null;
    }

    public int getWidth()  {
        return right - left;
    }

    public int getHeight() {
        return bottom - top;
    }

    protected void invalidate() {
        if (overlay != null) overlay.update();
    }
}
