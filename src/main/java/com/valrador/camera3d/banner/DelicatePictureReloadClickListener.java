/*
 * Click handler that calls the activity's saveImage; nothing is reloaded.
 */
package com.valrador.camera3d.banner;

import android.view.View;

class DelicatePictureReloadClickListener implements View.OnClickListener {

	final DelicatePictureActivity activity;
	
	DelicatePictureReloadClickListener(DelicatePictureActivity delicatePictureActivity) {
		this.activity = delicatePictureActivity;
	}
	
	@Override
	public void onClick(View view) {
		this.activity.saveImage();
	}
}
