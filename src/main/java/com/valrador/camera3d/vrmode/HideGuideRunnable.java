/*
 * Hides the head-action guide overlay and stores false under its preference key. It also clears
 * showGuide so that HeadTurnRunnable starts acting on head motion.
 */
package com.valrador.camera3d.vrmode;

import android.view.View;

import com.valrador.camera3d.util.PrefsHelper;

class HideGuideRunnable implements Runnable {

	final VrImageSelectionActivity activity;
	HideGuideRunnable(VrImageSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.guideLayout.setVisibility(View.GONE);
		PrefsHelper.putBoolean(activity,
				"pref_show_vr_head_action_guide_key", false);
		activity.showGuide = false;
	}

}
