/*
 * Click handler that only finishes the delicate picture activity, closing the screen as a back
 * press would.
 */
package com.valrador.camera3d.banner;

import android.view.View;

class DelicatePictureBackClickListener implements View.OnClickListener {

	final DelicatePictureActivity activity;
	
	DelicatePictureBackClickListener(DelicatePictureActivity delicatePictureActivity) {
		this.activity = delicatePictureActivity;
	}
	
	@Override
	public void onClick(View view) {
		this.activity.finish();
	}
}
