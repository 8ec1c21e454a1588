/*
 * Hides the hint, advances currentIndex by one and redisplays the image. Slide-show mode passes
 * slideShowListener with plainOptions; other modes pass no listener and loadingOptions.
 */
package com.valrador.camera3d.vrmode;

class NextImageRunnable implements Runnable {

	final VrImageSelectionActivity activity;
	NextImageRunnable(VrImageSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hideToast();

		activity.currentIndex++;
		if(activity.showMode != null && activity.showMode.equals("image_slide_show")) {
			activity.displayImage(activity.slideShowListener, activity.plainOptions);
		} else {
			activity.displayImage(null, activity.loadingOptions);
		}
	}

}
