/*
 * Click handler that finishes its VrGuideActivity; its behaviour is the same as the close
 * listener's.
 */
package com.valrador.camera3d.vrmode;

import android.view.View;

class VrGuideFinishClickListener implements View.OnClickListener {


	final VrGuideActivity activity;
	VrGuideFinishClickListener(VrGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
