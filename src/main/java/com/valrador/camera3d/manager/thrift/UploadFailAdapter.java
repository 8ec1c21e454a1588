/*
 * List adapter that shows each item's file name together with a thumbnail loaded from its local
 * path. Rows are inflated once and then reused, with a ViewHolder kept in the view's tag so the
 * child views are not looked up again. Thumbnails come from the shared Universal Image Loader
 * instance, using one set of display options built in the constructor.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.camera3d.model.ItemInfo;
import com.valrador.uo.vn.vrcamera.R;

import java.util.List;

public class UploadFailAdapter extends BaseAdapter {

    private List<ItemInfo> items;
    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;


    public UploadFailAdapter(Context c, List<ItemInfo> items) {
        this.items = items;
        this.context = c;

        imageLoader = ImageLoader.getInstance();
        // The same placeholder drawable is used while loading, for an empty URI and on failure.
        // Images are cached in memory only, follow EXIF orientation and are decoded as RGB_565,
        // which takes two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_game_image) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_game_image) // resource or drawable
                .showImageOnFail(R.drawable.default_game_image) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(false) // default
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so the id of a given item changes if items before it are
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.gallery_upload_fail_list_item, null);
            holder.thumbnail = (ImageView) view.findViewById(R.id.iv_image);
            holder.nameView = (TextView) view.findViewById(R.id.image_name_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        ItemInfo info = items.get(position);
        // UploadManager puts the file name into the url field, so each row shows the bare file
        // name.
        holder.nameView.setText(info.getUrl());

        String uri = "file://" + info.getPath();
        imageLoader.displayImage(uri, holder.thumbnail, displayOptions);

        return view;
    }

    class ViewHolder {
        private ImageView thumbnail;
        private TextView nameView;
    }

}
