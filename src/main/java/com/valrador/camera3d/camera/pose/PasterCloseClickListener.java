package com.valrador.camera3d.camera.pose;

import android.view.View;
import android.view.ViewGroup;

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
		// The view is hidden and removed from parentLayout, so a later showPaster finds only the
		// new overlay.
		paster.poseLayout.setVisibility(View.INVISIBLE);
		if (paster.poseLayout.getParent() instanceof ViewGroup) {
			((ViewGroup) paster.poseLayout.getParent()).removeView(paster.poseLayout);
		}
		paster.closeView = null;
		paster.applyView = null;
		paster.zoomView = null;
		paster.pasterView = null;
		paster.poseLayout = null;
	}

}
