/*
 * When run, posts a new HideInfoTask to the activity's handler, to run 3000 ms later.
 */
package com.valrador.camera3d.vrmode;

class HideInfoScheduler implements Runnable {

	final VrImageSelectionActivity activity;
	HideInfoScheduler(VrImageSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler.postDelayed(new HideInfoTask(this), 3000);
	}

}
