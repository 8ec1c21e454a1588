/*
 * Shows adapter-built items in a horizontal strip inside the LinearLayout that must be this view's
 * first child, reports taps as adapter positions, and scrolls a focused item into view after
 * layout. setAdapter measures one item to size the strip, then populate rebuilds every child and
 * records each view's position in a map that onClick reads. focusIndex comes from the adapter's
 * selected index, from setFocusItem or from a click. onLayout uses it once per setAdapter, guarded
 * by pendingScroll, to scroll there and mark the item selected, while reset and clearFocusItem
 * drop it.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.valrador.camera3d.util.DebugLog;
import com.valrador.uo.vn.vrcamera.R;

import java.util.HashMap;
import java.util.Map;

public class S3dHorizontalScrollView extends HorizontalScrollView implements
        View.OnClickListener {
    private final static String TAG = "S3dHorizontalScrollView";

    /**
     * Re-read from getChildAt(0) on every layout, setAdapter and populate; populate fills it with
     * one item view per adapter position, in order from 0.
     */
    private LinearLayout contentLayout;
    private ScrollMenuAdapter adapter;
    /**
     * Adapter position of the focused item, or -1 for none; onLayout scrolls only when it is not
     * -1.
     */
    private int focusIndex = -1;
    private S3dHorizontalScrollView.OnItemClickListener itemClickListener;
    /**
     * Display size in pixels, read once in the constructor from the default display; only
     * screenWidth feeds the per-screen item count.
     */
    private int screenWidth;
    private int screenHeight;

    private final Rect drawingRect = new Rect();
    private int scrollOffset;
    /**
     * True until onLayout has done its one focus scroll; setAdapter sets it again, so the first
     * layout after a new adapter scrolls to the focus.
     */
    private boolean pendingScroll = true;
    private boolean resetScroll = false;
    /**
     * Maps each child built by populate to its adapter position, so onClick can turn a tapped view
     * into a position; cleared and refilled on every populate.
     */
    private Map<View, Integer> viewIndexMap = new HashMap<View, Integer>();
    private S3dHorizontalScrollView.CurrentImageChangeListener imageChangeListener;
    /**
     * Size of one item, measured from the first adapter view; the measuring branch runs only while
     * both are 0, so later adapters keep the first size.
     */
    private int childWidth;
    private int childHeight;
    private int countOneScreen;
    private int lastItemIndex;
    private View anchorView;

    public S3dHorizontalScrollView(Context context, AttributeSet attrs) {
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
                // Cleared before scrolling so later layout passes leave the scroll position alone.
                pendingScroll = false;
                // Targets the item after the focused one, so a scroll to the right stops with the
                // focused item one place in from the edge; the last item has no next and is
                // targeted itself. With 10 items, focus 3 targets child 4 and focus 9 targets
                // child 9.
                if (focusIndex == adapter.getCount() - 1)
                    scrollToView(contentLayout.getChildAt(focusIndex));
                else
                    scrollToView(contentLayout.getChildAt(focusIndex + 1));

                // Child indexes match adapter positions because populate adds the items in order
                // from 0.
                contentLayout.getChildAt(focusIndex).setSelected(true);
            }
        }

        if (resetScroll) {
            this.scrollTo(0, 0);
            resetScroll = false;
        }
    }

    /**
     * Only writes a debug log; populate calls it whenever an image-change listener is registered.
     */
    public void notifyImageChanged() {
        DebugLog.logDebug("ScrollMenu", "notifyCurrentImgChanged");
    }

    public void clearFocusItem() {
        focusIndex = -1;
    }

    /**
     * Needs the first child to exist already as a LinearLayout; drops the focus and re-arms the
     * pending focus scroll before the items are rebuilt.
     */
    public void setAdapter(ScrollMenuAdapter adapter) {
        this.adapter = adapter;
        contentLayout = (LinearLayout) getChildAt(0);
        resetScroll = false;
        clearFocusItem();
        pendingScroll = true;
        // This first item is added so it can be measured; populate then removes all children and
        // builds the full list.
        View view = adapter.getView(0, null, contentLayout);
        contentLayout.addView(view);
        if (childWidth == 0 && childHeight == 0) {
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            childHeight = view.getMeasuredHeight();
            childWidth = view.getMeasuredWidth();
            DebugLog.logDebug("S3dHorizontalScrollView", view.getMeasuredWidth()
                    + "," + view.getMeasuredHeight());
            childHeight = view.getMeasuredHeight();

            // Items that fit across the screen plus two, or one when an item is wider than the
            // screen: a 1080 px screen with 200 px items gives 5 + 2 = 7, and 1200 px items give 0
            // + 1 = 1. populate below is passed adapter.getCount(), not this value.
            countOneScreen = screenWidth / childWidth == 0 ? screenWidth
                    / childWidth + 1 : screenWidth / childWidth + 2;
            DebugLog.logDebug("S3dHorizontalScrollView", "mCountOneScreen = "
                    + countOneScreen + " ,mChildWidth = " + childWidth);
        }
        populate(adapter.getCount());
    }

    /**
     * The parameter caps how many items are built and shadows the field of the same name.
     */
    public void populate(int countOneScreen) {
        contentLayout = (LinearLayout) getChildAt(0);
        // Old children and their map entries are dropped together so that every key in the map is
        // a current child.
        contentLayout.removeAllViews();
        viewIndexMap.clear();
        // Stops at the cap or at the adapter's count, whichever comes first; an empty adapter
        // builds nothing.
        for (int curCount = 0; curCount < countOneScreen && curCount != adapter.getCount(); curCount++) {
            View view = adapter.getView(curCount, null, contentLayout);
            view.setOnClickListener(this);

            // When the adapter's selected position is not -1, it becomes the focus and is shown
            // selected, so the next pending scroll in onLayout targets it.
            if (adapter.getSelectedIndex() != -1 && adapter.getSelectedIndex() == curCount) {
                view.setSelected(true);
                focusIndex = adapter.getSelectedIndex();
            }

            // Only the item at position 1 gets the separator background.
            if (adapter.hasSeparator()) {
                if (curCount == 1)
                    view.setBackgroundResource(R.drawable.ic_scrollview_separator);
            }

            contentLayout.addView(view);
            viewIndexMap.put(view, curCount);
            // Ends as the position of the last child built; it stays unchanged when nothing is
            // built.
            lastItemIndex = curCount;
        }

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

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCurrentImageChangeListener(CurrentImageChangeListener listener) {
        this.imageChangeListener = listener;
    }

    /**
     * Deselects every child, drops the focus and scrolls back to the start; pendingScroll is left
     * as it is, so a later setFocusItem scrolls only after another setAdapter.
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
     * Converts the view's bounds to this scroll view's coordinates, then asks the base class for
     * the smallest horizontal scroll that brings them fully on screen; 0 means the view is already
     * visible.
     */
    private void scrollToView(View view) {
        view.getDrawingRect(drawingRect);
        offsetDescendantRectToMyCoords(view, drawingRect);
        int scrollDelta = computeScrollDeltaToGetChildRectOnScreen(drawingRect);
        if (scrollDelta != 0)
            scrollBy(scrollDelta, 0);
    }

    /**
     * Relative scroll by item widths: with 100 px items, position 3 moves (3 + 2) * 100 = 500 px,
     * while the last position of a 10-item adapter, 9, moves (9 + 1) * 100 = 1000 px.
     */
    private void scrollToPosition(int position) {
        if (position == adapter.getCount() - 1) {
            scrollBy((position + 1) * childWidth, 0);
        } else {
            scrollBy((position + 2) * childWidth, 0);
        }
    }

    /**
     * Takes effect only at a layout where pendingScroll is still true.
     */
    public void setFocusItem(int index) {
        focusIndex = index;
    }

    /**
     * Returns null before the first child has been captured, or when the index is out of range.
     */
    public View getItemView(int index) {
        return contentLayout != null ? contentLayout.getChildAt(index) : null;
    }

    public static interface CurrentImageChangeListener {
        public void onCurrentImageChanged(int centerItemIndex, View indexView);
    }

    public static interface OnItemClickListener {
        public void onItemClick(View view, int pos);
    }
}
