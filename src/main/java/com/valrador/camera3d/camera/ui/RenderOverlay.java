/*
 * Draws every renderer onto the overlay's one canvas, in the order they were added, each laid out
 * over the whole overlay. addRenderer gives the renderer this overlay and its current size at
 * once, and onLayout passes on each new size later. For touches, dispatchTouchEvent offers each
 * event to the gesture handler first and falls back to normal child dispatch. directDispatchTouch
 * is a separate path that walks the renderers themselves.
 */
package com.valrador.camera3d.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valrador.camera3d.camera.GestureHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer over the preview where renderers (focus ring, zoom ring) draw. Touches go to the
 * gesture handler when one is set.
 */
public class RenderOverlay extends FrameLayout {

    public interface Renderer {
        boolean handlesTouch();

        boolean onTouchEvent(MotionEvent evt);

        void setOverlay(RenderOverlay overlay);

        void layout(int left, int top, int right, int bottom);

        void draw(Canvas canvas);
    }

    private final List<Renderer> renderers = new ArrayList<Renderer>();
    private GestureHandler gestures;

    public RenderOverlay(Context context) {
        super(context);
        // A FrameLayout skips onDraw by default; clearing this flag makes onDraw run, so the
        // renderers get painted.
        setWillNotDraw(false);
    }

    public RenderOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void addRenderer(Renderer renderer) {
        renderers.add(renderer);
        renderer.setOverlay(this);
        // Before the first layout the size is 0, so an early renderer gets a 0x0 box until
        // onLayout resizes it.
        renderer.layout(0, 0, getWidth(), getHeight());
        update();
    }

    public void setGestures(GestureHandler gestures) {
        this.gestures = gestures;
    }

    public void update() {
        invalidate();
    }

    /**
     * Gives the event to the first renderer that takes touches.
     */
    public boolean directDispatchTouch(MotionEvent m) {
        // Earlier-added renderers get the event first; one that handles touches but returns false
        // lets the next one try.
        for (Renderer renderer : renderers) {
            if (renderer.handlesTouch() && renderer.onTouchEvent(m)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        // When the gesture handler consumes the event, no child view sees it.
        if (gestures != null && gestures.dispatchTouch(m)) {
            return true;
        }
        return super.dispatchTouchEvent(m);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (Renderer renderer : renderers) {
            // Renderers work in the overlay's own coordinates, so their box always starts at 0,0.
            renderer.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Later-added renderers draw on top of earlier ones.
        for (Renderer renderer : renderers) {
            renderer.draw(canvas);
        }
    }
}
