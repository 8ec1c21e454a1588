/*
 * Runs when the left-arrow progress completes. It stops both left arrows, moves currentIndex back
 * one and redisplays with loadingOptions. HeadTurnRunnable attaches it only when the current image
 * is not the first.
 */
package com.valrador.camera3d.vrmode;

import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.widget.ArrowRoundProgressLayout;

class PrevImageTimeoutListener implements ArrowRoundProgressLayout.TimeOutListener {

	final HeadTurnRunnable parent;
	PrevImageTimeoutListener(HeadTurnRunnable parent) {
		this.parent = parent;

	}

	@Override
	public void onTimeout() {
		parent.activity.leftLeftArrow.stopProgress();
		parent.activity.rightLeftArrow.stopProgress();
		parent.activity.currentIndex--;
		parent.activity.displayImage(null, parent.activity.loadingOptions);
	}

}
