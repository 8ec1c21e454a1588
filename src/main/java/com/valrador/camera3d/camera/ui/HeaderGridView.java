/*
 * Wraps the grid's adapter in an inner adapter that puts header rows before the wrapped items.
 * Positions below headers × columns belong to headers, and later positions are shifted down by
 * that count into the wrapped adapter. The wrapper is installed only by setAdapter when headers
 * already exist, so headers added after a plain adapter was set appear only after setAdapter is
 * called again.
 */
package com.valrador.camera3d.camera.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid with header rows above its items. Each header fills a whole row, so it takes as many
 * positions as the grid has columns: the first item of the adapter is at position
 * headers * columns.
 */
public class HeaderGridView extends GridView {

    private static final class Header {
        View view;
        Object data;
        boolean selectable;
    }

    private final List<Header> headers = new ArrayList<Header>();
    /** Set while the grid is built (GridView reads numColumns in its constructor), so no initializer. */
    private int requestedColumns;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view, Object data, boolean isSelectable) {
        Header header = new Header();
        // The frame measures at the grid's full inner width, so the header can span all cells of
        // its row.
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(view);
        header.view = container;
        header.data = data;
        header.selectable = isSelectable;
        headers.add(header);
        ListAdapter adapter = getAdapter();
        // An installed wrapper must recount, because each new header adds a full row of positions.
        if (adapter instanceof HeaderAdapter) {
            ((HeaderAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        // The requested value is kept for columns(), because getNumColumns can report no value
        // before the grid is measured.
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter, or one set while there are no headers, is passed through unwrapped.
        if (headers.isEmpty() || adapter == null) {
            super.setAdapter(adapter);
        } else {
            super.setAdapter(new HeaderAdapter(adapter));
        }
    }

    private int columns() {
        int columns = getNumColumns();
        if (columns <= 0) {
            // Before the first measure the grid has not worked out its columns yet.
            columns = requestedColumns;
        }
        // The count is forced to at least 1, because header lookups divide by it.
        return columns > 0 ? columns : 1;
    }

    /** The header's frame spans the grid's width, over the empty cells of its row. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width is the grid's inner width from its last measure, forced exactly even
            // though the grid offers only a column's width.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
    }

    private class HeaderAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerPositions() {
            // For example, 2 headers and 3 columns give 6 header positions, so the wrapped
            // adapter's item 0 sits at position 6.
            return headers.size() * columns();
        }

        @Override
        public int getCount() {
            return headerPositions() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            if (position < headerPositions()) {
                // Only the first cell of a header row carries the data. With 3 columns, position 3
                // returns header 1's data and position 4 returns null.
                return position % columns() == 0 ? headers.get(position / columns()).data : null;
            }
            return adapter.getItem(position - headerPositions());
        }

        @Override
        public long getItemId(int position) {
            if (position < headerPositions()) {
                return -1;
            }
            return adapter.getItemId(position - headerPositions());
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Blank header cells are never enabled, so not every position is.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (position < headerPositions()) {
                // Blank cells are never enabled; the first cell of a row is enabled only if its
                // header was added as selectable.
                return position % columns() == 0 && headers.get(position / columns()).selectable;
            }
            return adapter.isEnabled(position - headerPositions());
        }

        @Override
        public int getViewTypeCount() {
            // One type is counted on top of the wrapped adapter's types, although header positions
            // report IGNORE_ITEM_VIEW_TYPE.
            return adapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerPositions()) {
                // The grid does not recycle views of this type, so header frames and blanks are
                // never handed to the wrapped adapter as convertView.
                return IGNORE_ITEM_VIEW_TYPE;
            }
            return adapter.getItemViewType(position - headerPositions());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < headerPositions()) {
                Header header = headers.get(position / columns());
                if (position % columns() == 0) {
                    return header.view;
                }
                // The other cells of a header row hold a blank as tall as the header.
                View blank = new View(parent.getContext());
                blank.setVisibility(View.INVISIBLE);
                // This uses the header's current height, which is 0 until the header has been laid
                // out.
                blank.setMinimumHeight(header.view.getHeight());
                return blank;
            }
            // Thanks to the ignored header type, any recycled view passed on here came from the
            // wrapped adapter's own types.
            return adapter.getView(position - headerPositions(), convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registering on both adapters lets changes in the wrapped adapter reach the grid
            // directly, while the wrapper's own notifications reach it too.
            super.registerDataSetObserver(observer);
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
