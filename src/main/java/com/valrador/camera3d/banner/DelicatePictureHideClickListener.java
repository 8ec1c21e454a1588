/*
 * Hides the preview: unless isRecentClick reports a recent click, it starts the hide animation and
 * schedules DelicatePictureHideTask 300 ms later to set the layout GONE.
 */
package com.valrador.camera3d.banner;

import android.view.View;

import java.util.Timer;

class DelicatePictureHideClickListener implements View.OnClickListener {

	final DelicatePictureActivity activity;

	DelicatePictureHideClickListener(DelicatePictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (!DelicatePictureActivity.isRecentClick()) {
			activity.previewLayout.startAnimation(activity.hideAnim);
			// Each accepted click creates its own Timer.
			Timer timer = new Timer();
			DelicatePictureHideTask task = new DelicatePictureHideTask(this);
			timer.schedule(task, 300L);
		}
	}
}
