/*
 * Click listener for the 2D button of EditorDialog. Each click reports action 18 with argument 0,
 * next to 1 for the 3D button and 3 for back.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.view.View;

import com.valrador.camera3d.photoeditor.EditorActionReporter;

class Effect2dClickListener implements View.OnClickListener {

	final EditorDialog dialog;
	
	Effect2dClickListener(EditorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		EditorActionReporter.report(18, 0);
	}
}
