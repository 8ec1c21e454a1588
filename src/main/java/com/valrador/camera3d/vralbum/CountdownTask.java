/*
 * One countdown tick: it decrements the activity's hintCount and, once it reaches zero, opens the
 * album; otherwise it refreshes the hint and schedules dismissRunnable again one second later.
 */
package com.valrador.camera3d.vralbum;

class CountdownTask implements Runnable {
	final VRGuideOperateActivity activity;
	CountdownTask(VRGuideOperateActivity activity) {
		this.activity = activity;
	}

	public void run() {
		// With hintCount 3, the first tick leaves 2 and reschedules, the second leaves 1, and the
		// third reaches 0 and opens the album.
		activity.hintCount--;
		if (activity.hintCount <= 0) {
	        activity.openAlbumActivity();			
		} else {
	        activity.resetHint();
	        activity.handler.postDelayed(activity.dismissRunnable, 1000);
		}
	}
}
