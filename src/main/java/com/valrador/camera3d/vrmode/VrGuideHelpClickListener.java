/*
 * Click handler that starts VrGuideHelpActivity. The guide activity is not finished, so it stays
 * underneath.
 */
package com.valrador.camera3d.vrmode;

import android.content.Intent;
import android.view.View;

class VrGuideHelpClickListener implements View.OnClickListener {

	final VrGuideActivity activity;
	VrGuideHelpClickListener(VrGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, VrGuideHelpActivity.class);
		activity.startActivity(intent);
	}

}
