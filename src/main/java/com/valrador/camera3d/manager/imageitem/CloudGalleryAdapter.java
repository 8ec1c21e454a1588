/*
 * Feeds a Gallery widget with images from the static list CloudImageItemActivity.cloudImages,
 * loaded through Universal Image Loader. Each call to getView inflates a new item view and starts
 * loading the image for that position. It also warms the loader's caches for up to two neighbours
 * on each side and reports the position to an optional listener. All images share one set of
 * display options, so loading, empty and failed images show the same cloud placeholder.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.valrador.uo.vn.vrcamera.R;

public class CloudGalleryAdapter extends BaseAdapter {
    CloudPreviewActivity.PreviewHandler callback;

    private Context context;
    private String tag = "CloudGalleryAdapter";
    /**
     * Stays null until setPositionListener is called, and getView checks for that before
     * notifying.
     */
    private OnPositionChangedListener positionListener = null;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Overwritten on every getView call, so it holds only the image view built most recently.
     */
    private ImageView currentImage;

    public CloudGalleryAdapter(Context context, CloudPreviewActivity.PreviewHandler callback) {
        this.context = context;
        this.callback = callback;
        imageLoader = ImageLoader.getInstance();
        // Memory and disk caching let the neighbour preloads in preloadAround be reused by later
        // getView calls. RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, and
        // it has no alpha channel.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_cloud_default)
                .showImageForEmptyUri(R.drawable.icon_cloud_default)
                .showImageOnFail(R.drawable.icon_cloud_default)
                .resetViewBeforeLoading(true).cacheOnDisk(true).cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public interface OnPositionChangedListener {
        public void onPositionChanged(int newPosition);
    }

    @Override
    public int getCount() {
        // Reads the shared static list on every call, so the adapter keeps no copy of its own.
        return CloudImageItemActivity.cloudImages.size();
    }  

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the image record.
        return position;
    }

	@Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	View inner = null;
        inner = View.inflate(context, R.layout.cloud_gallery_item_2d, null);
        currentImage = (ImageView) inner.findViewById(R.id.pictureview);

        Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
                Gallery.LayoutParams.MATCH_PARENT,
                Gallery.LayoutParams.MATCH_PARENT);
        currentImage.setLayoutParams(layoutParams);
        currentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        imageLoader.displayImage(
                CloudImageItemActivity.cloudImages.get(position).imagePath,
                currentImage, displayOptions );

        // This call passes a CloudImageLoadingListener built with this adapter, so load events for
        // the image reach that listener.
        imageLoader.displayImage(
                CloudImageItemActivity.cloudImages.get(position).imagePath,
                currentImage, displayOptions, new CloudImageLoadingListener(this));
        // Warms the neighbours of this position so that a swipe can find them already cached.
        preloadAround(position);

        // Every view that gets built reports its position, whatever the reason the Gallery asked
        // for it.
        if (positionListener != null) {
            positionListener.onPositionChanged(position);
        }
        return inner;
    } 

    public void setPositionListener(OnPositionChangedListener listener) {
        positionListener = listener;
    }

    /**
     * Builds a fade-in from fully transparent to opaque over the given number of milliseconds; the
     * caller starts it.
     */
    public static AlphaAnimation createFadeAnimation(long duration) {
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(duration);
        return anim;       
    }

    /**
     * Loads positions within distance 1 and 2 of the current one and skips indexes outside the
     * list. For example, with 5 images, position 0 loads 1 and 2, and position 4 loads 3 and 2.
     * With 3 images, position 1 loads 2 and 0, and the second pass finds 3 and -1 out of range. A
     * null listener means the bitmaps only go into the caches.
     */
    private void preloadAround(int position) {
        for(int i = 1; i <= 2; ++i) {
            if (position + i <= getCount() - 1) {
                imageLoader.loadImage(
                        CloudImageItemActivity.cloudImages.get(position + i).imagePath,
                        displayOptions, null);
            }
            if (position - i >= 0) {
                imageLoader.loadImage(
                        CloudImageItemActivity.cloudImages.get(position - i).imagePath,
                        displayOptions, null);
            }
        }
    }
}
