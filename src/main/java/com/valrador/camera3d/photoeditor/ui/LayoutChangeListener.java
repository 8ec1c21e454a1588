package com.valrador.camera3d.photoeditor.ui;

import android.view.View;

/**
 * Keeps the handles on the target's corners whenever the target is laid out again.
 */
class LayoutChangeListener implements View.OnLayoutChangeListener {

	final RotateScaleTouchListener listener;

	LayoutChangeListener(RotateScaleTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Called whatever the old and new bounds are, so updateHandles runs on every layout pass.
		listener.updateHandles();
	}
}
