package com.valrador.camera3d.manager.imageloader;

import android.graphics.BitmapFactory;

/**
 * How ImageLoaderHelper decodes the images it loads.
 */
public class ImageLoadOption {

	/**
	 * A new Options for each decode, so decode threads never share one.
	 */
	BitmapFactory.Options decodeOptions() {
		return new BitmapFactory.Options();
	}
}
