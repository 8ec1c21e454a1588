package com.valrador.camera3d.photoeditor;

import android.view.View;

class PreviousClickListener implements View.OnClickListener {
	final PhotoEditorHeader editor;

	PreviousClickListener(PhotoEditorHeader editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		// Reports action 21 with argument 0 for the previous arrow.
		EditorActionReporter.report(21, 0);
	}
}
