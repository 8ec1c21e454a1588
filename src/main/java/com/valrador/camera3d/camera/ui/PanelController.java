/*
 * Wraps a drawable with a title, an optional path, a sort order and an optional child list, and
 * mirrors selection into the drawable's alpha. setSelected applies full alpha when selected and
 * 0.3 when not, unless alpha control is disabled; setAlpha scales the 0 to 1 value to the
 * drawable's 0 to 255 range. Swapping the drawable by resource keeps the old bounds and the
 * current alpha. A registered listener hears about changes only when notifyListener is called
 * explicitly.
 */
package com.valrador.camera3d.camera.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An item drawn from a drawable, with an optional title, path and child items.
 */
public class PanelController {
    private static final float DIM_ALPHA = 0.3f;
    private static final float FULL_ALPHA = 1f;

    private Drawable drawable;
    private CharSequence title;
    private Path path;
    private boolean selected;
    private boolean pressed;
    private List<PanelController> children;
    private boolean alphaEnabled = true;
    private int order;
    private float alpha;
    private ItemChangeListener listener;
    private boolean animating;

    public interface ItemChangeListener {
        void onItemChanged(PanelController item);
    }

    public PanelController(Drawable drawable, int order) {
        this.drawable = drawable;
        this.order = order;
        // Guarded because setAlpha dereferences the drawable; with a null drawable alpha stays 0,
        // and the sizing, bounds, drawing and alpha methods all require a drawable.
        if (drawable != null) setAlpha(FULL_ALPHA);
        // Selected is set without calling setSelected, so the appearance matches only because full
        // alpha was applied just above.
        this.selected = true;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * Reports whether a list exists, not whether it has items; clearChildren drops the list so
     * this returns false again until the next addChild.
     */
    public boolean hasChildren() {
        return children != null;
    }

    public List<PanelController> getChildren() {
        return children;
    }

    public void addChild(PanelController item) {
        if (children == null) {
            children = new ArrayList<PanelController>();
        }
        children.add(item);
    }

    public void clearChildren() {
        children = null;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    public void setAlphaEnabled(boolean alphaEnabled) {
        this.alphaEnabled = alphaEnabled;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        // For example 0.3 gives (int) 76.5 = 76, and 1 gives 255.
        drawable.setAlpha((int) (255 * alpha));
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // With alpha disabled the selection is still recorded but the drawable's look is left as
        // is.
        if (alphaEnabled) {
            if (selected) {
                setAlpha(FULL_ALPHA);
            } else {
                setAlpha(DIM_ALPHA);
            }
        }
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public int getOrder() {
        return order;
    }

    public void setListener(ItemChangeListener listener) {
        this.listener = listener;
    }

    public void notifyListener() {
        if (listener != null) {
            listener.onItemChanged(this);
        }
    }

    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    public void setBounds(int left, int top, int right, int bottom) {
        drawable.setBounds(left, top, right, bottom);
    }

    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    public void setDrawableResource(Context context, int resourceId) {
        Resources resources = context.getResources();
        // mutate gives this item its own drawable state, so the alpha applied below does not
        // spread to other users of the same resource.
        Drawable newDrawable = resources.getDrawable(resourceId).mutate();
        newDrawable.setBounds(drawable.getBounds());
        drawable = newDrawable;
        // Reapplies the stored alpha because the newly loaded drawable carries its own.
        setAlpha(alpha);
    }
}
