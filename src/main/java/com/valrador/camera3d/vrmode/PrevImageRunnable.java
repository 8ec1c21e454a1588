/*
 * Hides the hint, steps currentIndex back by one and redisplays the image with loadingOptions and
 * no listener.
 */
package com.valrador.camera3d.vrmode;

import com.valrador.camera3d.model.StereoImageItem;

class PrevImageRunnable implements Runnable {

	final VrImageSelectionActivity activity;
	PrevImageRunnable(VrImageSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hideToast();
		activity.currentIndex--;						
		activity.displayImage(null, activity.loadingOptions);
	}

}
