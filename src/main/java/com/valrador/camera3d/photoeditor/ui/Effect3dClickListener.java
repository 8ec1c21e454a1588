/*
 * Click listener for the 3D button of EditorDialog. Each click reports action 18 with argument 1,
 * next to 0 for the 2D button and 3 for back.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.view.View;

import com.valrador.camera3d.photoeditor.EditorActionReporter;

class Effect3dClickListener implements View.OnClickListener{
	
	final EditorDialog dialog;
	
	Effect3dClickListener(EditorDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		EditorActionReporter.report(18, 1);
	}
}
