/*
 * Builds items from a ScrollMenuAdapter into the LinearLayout that must be this view's first
 * child, reports taps as adapter positions through the horizontal view's OnItemClickListener, and
 * scrolls a focused item into view vertically after layout. setAdapter measures one item, then
 * populate rebuilds every child, fills the view-to-position map and, when an image-change listener
 * is set, notifies it. Unlike the horizontal view, setAdapter does not re-arm the focus scroll;
 * callers do that with markLayoutPending before the next layout.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valrador.camera3d.util.DebugLog;
import com.valrador.uo.vn.vrcamera.R;

import java.util.HashMap;
import java.util.Map;

public class S3dScrollView extends ScrollView implements
        View.OnClickListener {
    private final static String TAG = "S3dScrollView";
    /**
     * Re-read from getChildAt(0) on every layout, setAdapter and populate; populate fills it with
     * one item view per adapter position.
     */
    private LinearLayout contentLayout;
    private ScrollMenuAdapter adapter;
    private S3dHorizontalScrollView.OnItemClickListener itemClickListener;
    private int screenWidth;
    private int screenHeight;
    private final Rect drawingRect = new Rect();
    private int scrollOffset;
    /**
     * Adapter position of the focused item, or -1 for none; onLayout scrolls only when it is not
     * -1.
     */
    private int focusIndex = -1;
    /**
     * True until onLayout has scrolled to the focus once; after that, only markLayoutPending sets
     * it back.
     */
    private boolean pendingScroll = true;
    /**
     * Maps each child built by populate to its adapter position for onClick; cleared and refilled
     * on every populate.
     */
    private Map<View, Integer> viewIndexMap = new HashMap<View, Integer>();
    private CurrentImageChangeListener imageChangeListener;
    /**
     * Measured from the first adapter view only while both are 0, so later adapters keep the first
     * size.
     */
    private int childWidth;
    private int childHeight;
    private int countOneScreen;
    private int lastItemIndex;
    private View anchorView;

    public S3dScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The first child must be a LinearLayout, or this cast throws ClassCastException.
        contentLayout = (LinearLayout) getChildAt(0);

        if (focusIndex != -1 && adapter != null) {
            if (pendingScroll && contentLayout != null) {
                pendingScroll = false;
                // Targets the item below the focused one, except for the last item: with 8 items,
                // focus 2 targets child 3 and focus 7 targets child 7. Unlike the horizontal view,
                // this does not mark the focus selected.
                if (focusIndex == adapter.getCount() - 1)
                    scrollToView(contentLayout.getChildAt(focusIndex));
                else
                    scrollToView(contentLayout.getChildAt(focusIndex + 1));
            }
        }
    }

    /**
     * Clears every child's selection, then passes the scrollOffset field and the first child to
     * the listener; contentLayout must already be set, as it is whenever populate calls this.
     */
    public void notifyImageChanged() {
        DebugLog.logDebug("ScrollMenu", "notifyCurrentImgChanged");
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            contentLayout.getChildAt(i).setSelected(false);
        }
        if (imageChangeListener != null) {
            imageChangeListener.onCurrentImageChanged(scrollOffset,
                    contentLayout.getChildAt(0));
        }
    }

    public void clearFocusItem() {
        focusIndex = -1;
    }

    /**
     * The first item is added and measured to size the rows; populate then replaces all children.
     * The focus is cleared after measuring, and populate restores it from the adapter's selected
     * position.
     */
    public void setAdapter(ScrollMenuAdapter adapter) {
        this.adapter = adapter;
        contentLayout = (LinearLayout) getChildAt(0);
        View view = adapter.getView(0, null, contentLayout);
        contentLayout.addView(view);
        if (childWidth == 0 && childHeight == 0) {
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            childHeight = view.getMeasuredHeight();
            childWidth = view.getMeasuredWidth();
            Log.e(TAG, view.getMeasuredWidth() + "," + view.getMeasuredHeight());
            childHeight = view.getMeasuredHeight();
            // Rows that fit down the screen plus two, or one when a row is taller than the screen:
            // a 1920 px screen with 240 px rows gives 8 + 2 = 10. populate below is passed
            // adapter.getCount(), not this value.
            countOneScreen = screenHeight / childHeight == 0 ? screenHeight
                    / childHeight + 1 : screenHeight / childHeight + 2;
            Log.e(TAG, "mCountOneScreen = " + countOneScreen + " ,mChildWidth = " + childWidth);
        }
        clearFocusItem();
        populate(adapter.getCount());
    }

    public void populate(int countOneScreen) {
        contentLayout = (LinearLayout) getChildAt(0);
        contentLayout.removeAllViews();
        viewIndexMap.clear();
        // Stops at the cap or at the adapter's count, whichever comes first; an empty adapter
        // builds nothing.
        for (int curCount = 0; curCount < countOneScreen && curCount != adapter.getCount(); curCount++) {
            View view = adapter.getView(curCount, null, contentLayout);
            view.setOnClickListener(this);

            // When the adapter's selected position is not -1, it becomes the focus.
            if (adapter.getSelectedIndex() != -1 && adapter.getSelectedIndex() == curCount) {
                view.setSelected(true);
                focusIndex = adapter.getSelectedIndex();
            }

            // Only the item at position 1 gets the vertical separator background.
            if (adapter.hasSeparator()) {
                if (curCount == 1)
                    view.setBackgroundResource(R.drawable.ic_verticalscrollview_separator);
            }

            contentLayout.addView(view);
            viewIndexMap.put(view, curCount);
            lastItemIndex = curCount;
        }

        // After each rebuild, a registered image-change listener is notified through
        // notifyImageChanged.
        if (imageChangeListener != null) {
            notifyImageChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing and the focus is not updated.
        if (itemClickListener != null) {
            // Every child is deselected; the tapped view is not reselected here.
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                contentLayout.getChildAt(i).setSelected(false);
            }
            itemClickListener.onItemClick(v, viewIndexMap.get(v));
            focusIndex = viewIndexMap.get(v);
        }
    }


    /**
     * Same as the horizontal view, but the delta from the base class is applied as a vertical
     * scroll.
     */
    private void scrollToView(View view) {
        view.getDrawingRect(drawingRect);
        offsetDescendantRectToMyCoords(view, drawingRect);
        int scrollDelta = computeScrollDeltaToGetChildRectOnScreen(drawingRect);
        if (scrollDelta != 0)
            scrollBy(0, scrollDelta);
    }

    private void scrollToPosition(int position) {
        if (position == adapter.getCount() - 1) {
            scrollBy((position + 1) * childWidth, 0);
        } else {
            scrollBy((position + 2) * childWidth, 0);
        }
    }

    /**
     * Takes effect only at the first layout, or at a layout that follows markLayoutPending.
     */
    public void setFocusItem(int index) {
        focusIndex = index;
    }

    public void setOnItemClickListener(S3dHorizontalScrollView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
        this.imageChangeListener = listener;
    }

    public static interface CurrentImageChangeListener {
        public void onCurrentImageChanged(int centerItemIndex, View indexView);
    }

    /**
     * Deselects every child, drops the focus and scrolls back to the top; the pending flag is left
     * as it is.
     */
    public void reset() {
        if (contentLayout != null) {
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                contentLayout.getChildAt(i).setSelected(false);
            }
        }
        clearFocusItem();
        scrollTo(0, 0);
    }

    /**
     * Re-arms the one-shot focus scroll so the next onLayout scrolls to focusIndex; setAdapter
     * does not do this itself.
     */
    public void markLayoutPending() {
        pendingScroll = true;
    }
}
