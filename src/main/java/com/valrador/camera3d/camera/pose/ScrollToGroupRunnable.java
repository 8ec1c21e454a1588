/*
 * Scrolls the group header so the chosen label is third from the left, e.g. index 4 and width 216
 * scroll to 432.
 */
package com.valrador.camera3d.camera.pose;

class ScrollToGroupRunnable implements Runnable {
	final CameraPoseActivity activity;
	
	ScrollToGroupRunnable(CameraPoseActivity cameraPoseActivity) {
		activity = cameraPoseActivity;
	}

	@Override
	public void run() {
		activity.groupScroll.smoothScrollTo((activity.groupIndex - 2) * activity.groupWidth, 0);
	}

}
