/*
 * Click listener with an empty body; setting it on a view makes the view clickable while a click
 * does nothing.
 */
package com.valrador.camera3d.banner;

import android.view.View;

class DelicatePictureNoOpClickListener implements View.OnClickListener {

	final DelicatePictureActivity activity;
	
	DelicatePictureNoOpClickListener(DelicatePictureActivity delicatePictureActivity) {
		this.activity = delicatePictureActivity;
	}
	
	@Override
	public void onClick(View view) {
	}
}
