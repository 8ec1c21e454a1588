/*
 * Tracks the loading animation frame by frame. At one third and two thirds of LOADING_FRAMES it
 * sets the countdown text to 2 and then 1. On the last frame it stops the animation and hands over
 * to VrImageSelectionActivity.
 */
package com.valrador.camera3d.vrmode;

import android.content.Intent;

import com.valrador.camera3d.widget.EffectAnimator;

class VrGuideStepListener implements EffectAnimator.AnimationListener {

	final VrGuideActivity activity;
	VrGuideStepListener(VrGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFrameChanged(int id) {
		// Integer division picks the frames. For example, with 30 frames the checks fire at ids
		// 29, 10 and 20.
		if(id == VrGuideActivity.LOADING_FRAMES.length - 1) {
			activity.stopAnimation();
			Intent intent = new Intent(activity, VrImageSelectionActivity.class);
			// The image list and countdown travel as IMG_LIST and IMG_INDEX. Calling finish
			// afterwards takes the guide off the back stack.
			intent.putExtra("IMG_LIST", activity.imageList);
			intent.putExtra("IMG_INDEX", activity.countdown);
			activity.startActivity(intent);
			activity.finish();
		} else if(id == VrGuideActivity.LOADING_FRAMES.length/3) {
			if(activity.leftTimeView != null && activity.rightTimeView != null) {
				activity.leftTimeView.setText("2");
				activity.rightTimeView.setText("2");
			}
		} else if(id == VrGuideActivity.LOADING_FRAMES.length/3*2) {
			if(activity.leftTimeView != null && activity.rightTimeView != null) {
				activity.leftTimeView.setText("1");
				activity.rightTimeView.setText("1");
			}
		}
	}

}
