/*
 * Binds a list of SelectionBarItem to item views for a scroll strip, inflating a view only when no
 * convertView is passed. The icon and label are set only where the layout has those views, so a
 * layout may leave out either one. The selected index is only stored here for the strip to read;
 * it starts at -1 (none), and this class never checks it against the list size.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrador.uo.vn.vrcamera.R;

import java.util.List;

/**
 * Items of an editor or filter strip: each one inflates itemLayout and shows its icon
 * (id_index_item_image) and label (id_index_item_text). In a checkable strip the item views
 * keep the selection background.
 */
public class SelectionBarAdapter extends ScrollMenuAdapter {

    private Context context;
    private List<SelectionBarItem> items;
    private boolean checkable;
    private int itemLayout;
    private boolean separator;
    private int selectedIndex = -1;

    public SelectionBarAdapter(Context context, List<SelectionBarItem> items, boolean checkable,
            int itemLayout) {
        // Without the flag, the strip gets no separator.
        this(context, items, checkable, itemLayout, false);
    }

    public SelectionBarAdapter(Context context, List<SelectionBarItem> items, boolean checkable,
            int itemLayout, boolean separator) {
        this.context = context;
        // Kept by reference, so later changes to the list show up in getCount and getView.
        this.items = items;
        this.checkable = checkable;
        this.itemLayout = itemLayout;
        this.separator = separator;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The parent supplies layout params, but the view is not attached to it here.
            view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        }
        SelectionBarItem item = items.get(position);
        ImageView icon = (ImageView) view.findViewById(R.id.id_index_item_image);
        if (icon != null) {
            icon.setImageResource(item.iconRes);
        }
        TextView label = (TextView) view.findViewById(R.id.id_index_item_text);
        if (label != null) {
            label.setText(item.label);
        }
        // Only in a checkable strip, and only for these three item view types, is the view marked;
        // other view types are left as they are.
        if (checkable) {
            if (view instanceof ScrollMenuItem) {
                ((ScrollMenuItem) view).markChecked();
            } else if (view instanceof ScrollMenuItemNew) {
                ((ScrollMenuItemNew) view).markChecked();
            } else if (view instanceof ScrollFilterItem) {
                ((ScrollFilterItem) view).markChecked();
            }
        }
        return view;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    @Override
    public boolean hasSeparator() {
        return separator;
    }

    /**
     * Plain holder of an icon resource id and a label; both fields are public and mutable.
     */
    public static class SelectionBarItem {
        public int iconRes;
        public String label;

        public SelectionBarItem(int iconRes, String label) {
            this.iconRes = iconRes;
            this.label = label;
        }
    }
}
