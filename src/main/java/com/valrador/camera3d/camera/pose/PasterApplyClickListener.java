/*
 * Locks a placed paster: it hides the close, zoom and apply controls and drops the drag listener
 * from the overlay, leaving the image where it is.
 */
package com.valrador.camera3d.camera.pose;

import android.view.View;

class PasterApplyClickListener implements View.OnClickListener {
	final PosePaster paster;

	PasterApplyClickListener(PosePaster posePaster) {
		paster = posePaster;
	}

	@Override
	public void onClick(View view) {
		paster.closeView.setVisibility(View.INVISIBLE);
		paster.zoomView.setVisibility(View.INVISIBLE);
		paster.applyView.setVisibility(View.INVISIBLE);
		paster.poseLayout.setOnTouchListener(null);
		paster.closeView.setOnTouchListener(null);
		paster.applyView.setOnTouchListener(null);
	}

}
