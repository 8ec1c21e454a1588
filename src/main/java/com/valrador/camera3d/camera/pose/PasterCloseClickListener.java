package com.valrador.camera3d.camera.pose;

import android.view.View;

/**
 * Hides the paster and drops all view references. After this, any other PosePaster method that
 * uses those fields will throw.
 */
class PasterCloseClickListener implements View.OnClickListener {
	final PosePaster paster;

	PasterCloseClickListener(PosePaster posePaster) {
		paster = posePaster;
	}

	@Override
	public void onClick(View view) {
		paster.poseLayout.setOnTouchListener(null);
		paster.closeView.setOnTouchListener(null);
		paster.applyView.setOnTouchListener(null);
		// The view is only hidden, so it stays in parentLayout until showPaster removes a later
		// overlay by reference.
		paster.poseLayout.setVisibility(View.INVISIBLE);
		paster.closeView = null;
		paster.applyView = null;
		paster.zoomView = null;
		paster.pasterView = null;
		paster.poseLayout = null;
	}

}
