/*
 * Handles taps on the header's next arrow by passing the fixed pair 21, 1 to
 * EditorActionReporter.report.
 */
package com.valrador.camera3d.photoeditor;

import android.view.View;

class NextClickListener implements View.OnClickListener {
	final PhotoEditorHeader editor;

	NextClickListener(PhotoEditorHeader editor) {
		this.editor = editor;
	}

	@Override
	public void onClick(View v) {
		EditorActionReporter.report(21, 1);
	}
}
