/*
 * Submit handler: unless getNetworkType returns -1, it shows the loading dialog, passing the
 * activity's handler, and starts the image upload; otherwise the click does nothing.
 */
package com.valrador.camera3d.banner;

import android.view.View;

import com.valrador.camera3d.widget.LoadingDialog;

class ContributeSubmitClickListener implements View.OnClickListener {

	final ContributeActivity activity;

	ContributeSubmitClickListener(ContributeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (WeeklyHttpUtil.getNetworkType(activity.getApplicationContext()) != -1) {
			LoadingDialog.show(this.activity, false, true, activity.handler);
			activity.uploadImage();
		}
	}
}
