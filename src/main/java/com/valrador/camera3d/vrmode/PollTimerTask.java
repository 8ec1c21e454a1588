/*
 * Runs on a Timer thread and posts hideToastTask to the activity's handler, so the hiding runs on
 * the handler's thread instead.
 */
package com.valrador.camera3d.vrmode;

import java.util.TimerTask;

class PollTimerTask extends TimerTask {

	final VrImageSelectionActivity activity;
	PollTimerTask(VrImageSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.post(activity.hideToastTask);
	}

}
