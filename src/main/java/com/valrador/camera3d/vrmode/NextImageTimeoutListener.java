/*
 * Runs when the right-arrow progress completes. It stops both right arrows, advances currentIndex
 * and redisplays with loadingOptions. HeadTurnRunnable attaches it only when the current image is
 * not the last.
 */
package com.valrador.camera3d.vrmode;

import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.widget.ArrowRoundProgressLayout;

class NextImageTimeoutListener implements ArrowRoundProgressLayout.TimeOutListener {

	final HeadTurnRunnable parent;
	NextImageTimeoutListener(HeadTurnRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onTimeout() {
		parent.activity.leftRightArrow.stopProgress();
		parent.activity.rightRightArrow.stopProgress();
		parent.activity.currentIndex++;
		parent.activity.displayImage(null, parent.activity.loadingOptions);
	}

}
