package com.valrador.camera3d.manager.imageloader;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Callbacks of ImageLoaderHelper, all called on the main thread.
 */
public class ImageLoadListeners {

	public interface ImageLoadingListener2 {
		void onImageLoadingStarted(String imageUri, View view);

		/**
		 * ImageLoaderHelper always passes null as loadedImage.
		 */
		void onImageLoadFailed(String imageUri, Bitmap loadedImage, View view, LoadFailReason failReason);

		/**
		 * The view was asked for another image before this one arrived.
		 */
		void onImageLoadCancelled(String imageUri, View view);

		/**
		 * fromCache is true only for the memory cache; a disk copy arrives as false.
		 */
		void onImageLoaded(String imageUri, Bitmap bitmap, View view, boolean fromCache);
	}
}
