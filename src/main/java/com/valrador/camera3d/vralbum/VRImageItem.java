/*
 * Custom RelativeLayout that shows either a small image, or a big image with an uploader name,
 * taken from a drawable resource or a file path. Each setter and getter switches visibility so
 * only one of the two is shown, and the getters do this as a side effect of being called. A styled
 * boolean attribute keeps the small image on the left by default, or moves it to the right when
 * false.
 */
package com.valrador.camera3d.vralbum;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrador.config.R2;
import com.valrador.uo.vn.vrcamera.R;

public class VRImageItem extends RelativeLayout {
    String TAG = "VRImageItem";
    private ImageView smallImage, bigImage;
    private FrameLayout bigImageLayout;
    private TextView uploaderNameView;
    private ImageLoader imageLoader;
    /**
     * Built in the constructor with a placeholder for loading, empty and failed images, memory
     * caching only, and RGB_565 bitmaps, which take two bytes per pixel.
     */
    private DisplayImageOptions displayOptions;
    private Context context;

    public VRImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this makes the inflated layout the item's own children, so the findViewById
        // calls below resolve.
        inflater.inflate(R.layout.vr_image_item, this, true);
        smallImage = (ImageView) findViewById(R.id.smallImage);
        bigImage = (ImageView) findViewById(R.id.bigImage);
        bigImageLayout = (FrameLayout) findViewById(R.id.bigImage_layout);
        uploaderNameView = (TextView) findViewById(R.id.uploader_name);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_game_image)
                .showImageForEmptyUri(R.drawable.default_game_image)
                .showImageOnFail(R.drawable.default_game_image)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R2.Styleable.VRImageItem, 0, 0);
        // Index 0 is the first attribute of the VRImageItem styleable; with no attrs, as from the
        // one-argument constructor, the default true keeps the small image on the left.
        boolean isLeft = typedArray.getBoolean(0, true);
        if (!isLeft) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) smallImage.getLayoutParams();
            // The left rule is removed first so that only the right alignment applies.
            params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            smallImage.setLayoutParams(params);
        }
    }

    public VRImageItem(Context context) {
        this(context, null);
    }

    public void setSmallImage(int id) {
        bigImageLayout.setVisibility(View.GONE);
        smallImage.setVisibility(View.VISIBLE);
        smallImage.setImageResource(id);
    }

    //string to bitmap
    public void setSmallImage(String pathName) {
        bigImageLayout.setVisibility(View.GONE);
        smallImage.setVisibility(View.VISIBLE);
        // decodeFile reads the whole file at full size on the calling thread and returns null if
        // it cannot decode it, which clears the image.
        Bitmap mBitmap = BitmapFactory.decodeFile(pathName);
        smallImage.setImageBitmap(mBitmap);
    }

    public void setBigImage(int id) {
        smallImage.setVisibility(View.GONE);
        bigImageLayout.setVisibility(View.VISIBLE);
        bigImage.setImageResource(id);
        // Only this resource variant hides the uploader name; the path variant leaves its
        // visibility unchanged.
        uploaderNameView.setVisibility(View.INVISIBLE);
    }
    public void setBigImage(String pathName) {
        smallImage.setVisibility(View.GONE);
        bigImageLayout.setVisibility(View.VISIBLE);
        Bitmap mBitmap = BitmapFactory.decodeFile(pathName);
        bigImage.setImageBitmap(mBitmap);
    }

    public ImageView getBigImage() {
        smallImage.setVisibility(View.GONE);
        bigImageLayout.setVisibility(View.VISIBLE);
        return bigImage;
    }

    public TextView getUploaderName() {
        return uploaderNameView;
    }

    public ImageView getSmallImage() {
        bigImageLayout.setVisibility(View.GONE);
        smallImage.setVisibility(View.VISIBLE);
        return smallImage;
    }

}
