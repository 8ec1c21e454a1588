/*
 * Preconfigures an image-loader display options builder with memory and disk caching, EXIF-aware
 * orientation and a one-second fade-in. It adds shortcuts that set one placeholder image for the
 * loading, empty-URI and failure states.
 */
package com.valrador.camera3d.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class DisplayOptionsBuilder extends DisplayImageOptions.Builder {
	public DisplayOptionsBuilder() {
		super();
		cacheInMemory(true);
		cacheOnDisk(true);
		considerExifParams(true);
		displayer(new FadeInBitmapDisplayer(1000));
	}

	/**
	 * Besides setting the placeholder, this also forces exact stretched scaling and the 16-bit
	 * RGB_565 bitmap format, then returns this builder for chaining.
	 */
	public DisplayImageOptions.Builder setPlaceholderResource(int resId) {
		showImageOnFail(resId).showImageForEmptyUri(resId)
				.showImageOnLoading(resId)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565);
		return this;
	}
	
	public DisplayImageOptions.Builder setPlaceholderDrawable(Drawable drawable) {
		showImageOnFail(drawable).showImageForEmptyUri(drawable)
				.showImageOnLoading(drawable);
		return this;
	}
}
