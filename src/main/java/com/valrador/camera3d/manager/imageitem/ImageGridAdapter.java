/*
 * Supplies the views for a grid of selected stereo images, where each cell shows an item's
 * thumbnail through Universal Image Loader and a close icon whose click goes to an
 * OnItemCloseListener with the cell's position. The item list is held by reference, so the add and
 * remove methods change the caller's list too, and getView reads it at bind time. getItem and
 * removeItemAt ignore out-of-range positions, returning null or leaving the list unchanged instead
 * of throwing.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.uo.vn.vrcamera.R;

import java.io.File;
import java.util.List;

public class ImageGridAdapter {

    private Context context;
    private List<StereoImageItem> items;
    private LayoutInflater inflater;

    private DisplayImageOptions options;
    /**
     * Package-visible so CloseClickListener can read it on each click; it may be null, in which
     * case close clicks do nothing.
     */
    OnItemCloseListener listener;

    public ImageGridAdapter(Context context, List<StereoImageItem> items, DisplayImageOptions options, OnItemCloseListener listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.options = options;
        this.listener = listener;
    }

    public void setListener(OnItemCloseListener listener) {
        this.listener = listener;
    }

    public void setItems(List<StereoImageItem> items) {
        this.items = items;
    }

    public List<StereoImageItem> getItems() {
        return this.items;
    }

    /**
     * Null items are skipped; duplicates are allowed.
     */
    public void addItem(StereoImageItem item) {
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * Removes the first element equal to item; an absent item leaves the list unchanged.
     */
    public void removeItem(StereoImageItem item) {
        if (items.contains(item)) {
            items.remove(item);
        }
    }

    public void removeItemAt(int index) {
        if (index < items.size() && index >= 0) {
            items.remove(index);
        }
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        if (position < items.size() && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Ids are just positions, so an item's id changes when earlier items are removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // With an empty list no view is built and null is returned, whatever was passed in.
        if (items.size() == 0) {
            convertView = null;
        } else {
            ViewHolder holder;
            // A recycled view already carries its ViewHolder in its tag, so the inflate and the
            // lookups run only for new cells.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.gallery_select_image_item, parent, false);
                holder.imageView = (ImageView) convertView
                        .findViewById(R.id.image_view);
                holder.closeView = (ImageView) convertView
                        .findViewById(R.id.close_view);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            StereoImageItem item = items.get(position);

            if (item.thumbPath != null) {
                File thumbFile = new File(item.thumbPath);
                if (thumbFile != null && thumbFile.exists()) {
                    ImageLoader.getInstance().displayImage("file://" + item.thumbPath, holder.imageView, options);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + item.imagePath, holder.imageView, options);
                }
            } else {
                ImageLoader.getInstance().displayImage("file://" + item.imagePath, holder.imageView, options);

            }
            
            // A new listener is set on each bind, so a recycled close icon reports its current
            // position rather than the one it was first built for.
            holder.closeView.setOnClickListener(new CloseClickListener(this, convertView, position));
        }
        return convertView;
    }

    /**
     * Caches the two child views of a cell so rebinding skips findViewById.
     */
    private class ViewHolder {
        ImageView imageView;
        ImageView closeView;
    }

    public interface OnItemCloseListener {
        void onCloseClick(View v, int position);
    }

}
