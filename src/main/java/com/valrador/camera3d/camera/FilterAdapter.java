/*
 * Supplies the cells of the camera's filter strip from a list of FilterItem, inflating
 * camera_filter_item and filling in each cell's icon and label by position. The list is held as
 * given, not copied, so the count follows any change to it. The adapter reports no selected cell
 * and no separators.
 */
package com.valrador.camera3d.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrador.camera3d.dialog.StickerRepository.StickerInfo;
import com.valrador.camera3d.widget.ScrollMenuAdapter;
import com.valrador.uo.vn.vrcamera.R;

import java.util.List;

/**
 * The camera's filter strip: one cell per filter, with its icon and name.
 */
public class FilterAdapter extends ScrollMenuAdapter {

    /**
     * The data for one filter cell; this adapter reads only iconRes and name, never type.
     */
    public static class FilterItem {
        public int iconRes;
        public String name;
        public StickerInfo type;

        public FilterItem(int iconRes, String name, StickerInfo type) {
            this.iconRes = iconRes;
            this.name = name;
            this.type = type;
        }
    }

    private final Context context;
    private final List<FilterItem> items;

    public FilterAdapter(Context context, List<FilterItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is. Both its image and its text are set on every call,
        // so nothing from its previous position shows through.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.camera_filter_item, parent, false);
        }
        FilterItem item = items.get(position);
        ((ImageView) view.findViewById(R.id.id_index_item_image)).setImageResource(item.iconRes);
        ((TextView) view.findViewById(R.id.id_index_item_text)).setText(item.name);
        return view;
    }

    @Override
    public int getSelectedIndex() {
        return -1;
    }

    @Override
    public boolean hasSeparator() {
        return false;
    }
}
