/*
 * Click handler that finishes the VrGuideHelpActivity it holds.
 */
package com.valrador.camera3d.vrmode;

import android.view.View;

class VrGuideHelpFinishListener implements View.OnClickListener {

	final VrGuideHelpActivity activity;
	VrGuideHelpFinishListener(VrGuideHelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
