/*
 * Back-key handler for EditorDialog. It consumes both the down and up events of the back key, so
 * the dialog's own back handling never runs. It reports action 18 with argument 3 only on the up
 * event, giving one report per press. Other keys return false and keep their default handling.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.valrador.camera3d.photoeditor.EditorActionReporter;

class EffectKeyListener implements DialogInterface.OnKeyListener {
	
	final EditorDialog dialog;
	
	EffectKeyListener(EditorDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				EditorActionReporter.report(18, 3);
			}
			return true;
		}
		return false;
	}
}
