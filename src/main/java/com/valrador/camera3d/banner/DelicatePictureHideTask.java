/*
 * Timer task that posts message 291 to the activity's handler, so the preview is hidden on the
 * handler's thread rather than on the Timer thread.
 */
package com.valrador.camera3d.banner;

import java.util.TimerTask;

class DelicatePictureHideTask extends TimerTask {

	final DelicatePictureHideClickListener owner;

	DelicatePictureHideTask(DelicatePictureHideClickListener delicatePictureHideClickListener) {
		this.owner = delicatePictureHideClickListener;
	}

	@Override
	public void run() {
		this.owner.activity.handler.sendEmptyMessage(291);
	}
}
