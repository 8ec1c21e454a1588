package com.valrador.camera3d.vrmode;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Starts the slide show once its first image is shown: message 4 shows the begin hint, which leads
 * on to the next images. A failed or empty load ends the slide show as SelectionImageLoadListener
 * handles it.
 */
class SlideShowImageListener extends SelectionImageLoadListener {

	SlideShowImageListener(VrImageSelectionActivity activity) {
		super(activity);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		// A failed load goes to the parent's handling, which ends the slide show; only a loaded
		// image sends message 4.
		if (null == bitmap) {
			super.onLoadingComplete(imageUri, view, null);
			return;
		}
		activity.handler.sendEmptyMessage(4);
	}
}
