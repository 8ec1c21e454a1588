/*
 * Click handler that finishes the VrGuideActivity it was built with, which closes the guide
 * screen.
 */
package com.valrador.camera3d.vrmode;

import android.view.View;

class VrGuideCloseClickListener implements View.OnClickListener {

	final VrGuideActivity activity;
	VrGuideCloseClickListener(VrGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
