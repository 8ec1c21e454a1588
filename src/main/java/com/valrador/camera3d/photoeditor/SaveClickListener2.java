package com.valrador.camera3d.photoeditor;

import android.view.View;

class SaveClickListener2 implements View.OnClickListener {
	final PhotoEditorHeader editor;

	SaveClickListener2(PhotoEditorHeader editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		// Reports action 3 for the save button in the header.
		EditorActionReporter.report(3, 0);
	}
}
