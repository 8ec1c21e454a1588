/*
 * Shows and closes the save confirmation dialog, keeping the open dialog in a static field. show
 * creates a non-cancelable AlertDialog and shows it. Then it puts editor_dialog_save_confirm on
 * the dialog's window and binds the cancel and OK buttons to their listeners. dismiss closes the
 * dialog and clears the field.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.valrador.uo.vn.vrcamera.R;

public class ToolbarHelper {
	private static Dialog dialog;
	private static final long ANIMATION_DELAY = 200;

	public static void show(Context context) {
		dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(false);
		dialog.show();

		// The buttons are looked up after this line, since they exist only once this layout is on
		// the window.
		dialog.getWindow().setContentView(R.layout.editor_dialog_save_confirm);

		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new CancelSaveClickListener());
		dialog.findViewById(R.id.dialog_ok).setOnClickListener(new OkSaveClickListener());
		
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

}
