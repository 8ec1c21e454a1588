/*
 * Stops both top-arrow progress indicators and finishes the selection activity once the top
 * arrow's progress runs out, which ends image browsing.
 */
package com.valrador.camera3d.vrmode;

import com.valrador.camera3d.widget.ArrowRoundProgressLayout;

class ExitTimeoutListener implements ArrowRoundProgressLayout.TimeOutListener {

	final HeadTurnRunnable parent;
	ExitTimeoutListener(HeadTurnRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onTimeout() {
		parent.activity.leftTopArrow.stopProgress();
		parent.activity.rightTopArrow.stopProgress();
		parent.activity.finish();
	}

}
