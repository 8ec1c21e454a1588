package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Strip of the images picked for a movie or an effect (id_selectionbar in
 * gallery_selector_container). It holds one cell per item of its ImageGridAdapter, made by the
 * adapter's getView, and scrolls sideways when they do not fit.
 */
public class ImageSelectorView extends HorizontalScrollView {

    public enum ChangeType {
        ADD, REMOVE
    }

    private LinearLayout cells;
    private ImageGridAdapter adapter;

    public ImageSelectorView(Context context) {
        super(context);
        init(context);
    }

    public ImageSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        cells = new LinearLayout(context);
        cells.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow past the screen, which is what makes it scroll.
        addView(cells, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ImageGridAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    /**
     * A removed item is taken out of the adapter here; an added one is already in it, as the
     * last item, so the strip scrolls to the end.
     */
    public void notifyChange(ImageGridAdapter adapter, ChangeType type, int position, View closeView) {
        this.adapter = adapter;
        if (type == ChangeType.REMOVE) {
            // Removed before the rebuild, so the old cell is not drawn again.
            adapter.removeItemAt(position);
        }
        rebuild();
        if (type == ChangeType.ADD) {
            // Posted so the scroll runs after the new cell is laid out; before that the row still
            // has its old width.
            post(new Runnable() {
                @Override
                public void run() {
                    fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

    private void rebuild() {
        cells.removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A fresh view per item with no recycling, so every change rebuilds all the cells.
            View cell = adapter.getView(i, null, cells);
            if (cell != null) {
                cells.addView(cell);
            }
        }
    }
}
