/*
 * Hides the current hint. In slide-show mode it then acts on which hint was shown: the begin hint
 * advances to the next image, and the end or error hint closes the activity.
 */
package com.valrador.camera3d.vrmode;

import android.util.Log;

import com.valrador.uo.vn.vrcamera.R;

class HideInfoTask implements Runnable {

	final HideInfoScheduler scheduler;
	HideInfoTask(HideInfoScheduler scheduler) {
		this.scheduler = scheduler;
	}
	
	@Override
	public void run() {
		Log.e(VrImageSelectionActivity.TAG, "hideInfo----");
		scheduler.activity.hideToast();
		// With any other mode, or a null showMode, the task only hides the hint.
		if(scheduler.activity.showMode != null && scheduler.activity.showMode.equals("image_slide_show")) {
			if(scheduler.activity.hintResId == R.string.vr_slide_begin_hint) {
				scheduler.activity.showNextImage();
			} else if(scheduler.activity.hintResId == R.string.vr_slide_end_hint || scheduler.activity.hintResId == R.string.vr_slide_error_hint) {
				scheduler.activity.finish();
			}
		}
	}

}
