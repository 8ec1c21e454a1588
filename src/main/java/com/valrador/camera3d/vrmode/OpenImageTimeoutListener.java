/*
 * Runs when the bottom-arrow progress completes. It stops both bottom arrows and opens
 * VrImageViewActivity with the current item's path.
 */
package com.valrador.camera3d.vrmode;

import android.content.Intent;

import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.widget.ArrowRoundProgressLayout;

class OpenImageTimeoutListener implements ArrowRoundProgressLayout.TimeOutListener {

	final HeadTurnRunnable parent;
	OpenImageTimeoutListener(HeadTurnRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void onTimeout() {
		parent.activity.leftBottomArrow.stopProgress();
		parent.activity.rightBottomArrow.stopProgress();
		Intent intent = new Intent(parent.activity, VrImageViewActivity.class);
		// This assumes imageList holds StereoImageItem entries and currentIndex is in range. The
		// imagePath travels under the PIC_PATH key that VrImageViewActivity reads.
		intent.putExtra("PIC_PATH", ((StereoImageItem)parent.activity.imageList.get(parent.activity.currentIndex)).imagePath);
		parent.activity.startActivity(intent);
	}

}
