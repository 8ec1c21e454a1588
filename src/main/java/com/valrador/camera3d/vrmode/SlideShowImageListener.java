package com.valrador.camera3d.vrmode;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valrador.uo.vn.vrcamera.R;

/**
 * Starts the slide show once its first image is shown: message 4 shows the begin hint, which leads
 * on to the next images. A failed or empty load shows the error hint and ends the slide show, as
 * in SelectionImageLoadListener.
 */
class SlideShowImageListener implements ImageLoadingListener {

	final VrImageSelectionActivity activity;

	SlideShowImageListener(VrImageSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		activity.showHint(R.string.vr_slide_error_hint);
		activity.handler.sendEmptyMessageDelayed(3, 1000);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		if (null == bitmap) {
			activity.showHint(R.string.vr_slide_error_hint);
			activity.handler.sendEmptyMessageDelayed(3, 1000);
			return;
		}
		activity.handler.sendEmptyMessage(4);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
