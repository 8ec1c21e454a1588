/*
 * Starts the show animation on the preview layout, makes it visible and loads imageUrl into the
 * preview image with the activity's display options; it touches views, so it must run on the UI
 * thread.
 */
package com.valrador.camera3d.banner;

import android.view.View;

class DelicatePictureShowTask implements Runnable {
	final DelicatePictureActivity activity;

	DelicatePictureShowTask(DelicatePictureActivity activity) {
		this.activity = activity;
	}

	public void run() {
		this.activity.previewLayout.startAnimation(this.activity.showAnim);
		this.activity.previewLayout.setVisibility(View.VISIBLE);
		this.activity.imageLoader.displayImage(this.activity.imageUrl,
				this.activity.previewImage, this.activity.displayOptions);
	}
}
