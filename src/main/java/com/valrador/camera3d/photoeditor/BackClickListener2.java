/*
 * Handles taps on the header's back button by passing the fixed pair 14, 0 to
 * EditorActionReporter.report.
 */
package com.valrador.camera3d.photoeditor;

import android.view.View;

class BackClickListener2 implements View.OnClickListener {
	final PhotoEditorHeader editor;

	BackClickListener2(PhotoEditorHeader editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		EditorActionReporter.report(14, 0);
	}
}
