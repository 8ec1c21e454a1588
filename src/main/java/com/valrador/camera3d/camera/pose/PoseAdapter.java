/*
 * Shows one image cell per pose name by looking up each name as a drawable in the activity's
 * package and decoding it at half size in a single-channel format. getView recycles cells. A new
 * cell inflates the item layout and stores a ViewHolder in its tag, and a reused cell reads that
 * holder back. setPoseNames only swaps the list reference and does not call notifyDataSetChanged
 * itself.
 */
package com.valrador.camera3d.camera.pose;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valrador.camera3d.util.Logger2;
import com.valrador.uo.vn.vrcamera.R;

import java.io.InputStream;
import java.util.List;

public class PoseAdapter extends BaseAdapter {
    private Activity activity;
    private List<String> poseNames;

    Logger2 logger = new Logger2(PoseAdapter.class);

    public PoseAdapter(Activity activity, List<String> poseNames) {
        this.poseNames = poseNames;
        this.activity = activity;
    }

    public void setPoseNames(List<String> poseNames) {
        this.poseNames = poseNames;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells instead of throwing.
        return poseNames != null ? poseNames.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position number, not the pose name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getIdentifier returns 0 when no drawable has this name.
        int drawableId = getImageResId(poseNames.get(position));

        if (convertView != null) {
            // Recycled views always carry the holder that was stored by setTag when they were
            // first inflated.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.imageView.setContentDescription("pose" + position);
            loadImage(drawableId, viewHolder.imageView);
        } else {
            ViewHolder viewHolder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.camera_pose_item, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_camera_pose);
            viewHolder.imageView.setContentDescription("pose" + position);
            loadImage(drawableId, viewHolder.imageView);
            convertView.setTag(viewHolder);
        }
        return convertView;
    }

    /**
     * Caches the looked-up ImageView so recycled cells skip findViewById.
     */
    class ViewHolder {
        private ImageView imageView;
    }

    private int getImageResId(String name) {
        return activity.getResources()
                .getIdentifier(name, "drawable", activity.getPackageName());
    }

    @SuppressWarnings("deprecation")
    private void loadImage(int resId, ImageView imageView) {
        InputStream is = activity.getResources().openRawResource(resId);
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // ALPHA_8 stores one byte per pixel, and a sample size of 2 halves each side, so a 400x600
        // drawable decodes to 200x300, a quarter of the pixels.
        opt.inPreferredConfig = Bitmap.Config.ALPHA_8;
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = 2;
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);

        imageView.setImageBitmap(bitmap);
    }
}
