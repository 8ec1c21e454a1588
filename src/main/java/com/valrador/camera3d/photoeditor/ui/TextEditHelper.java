/*
 * Shows and closes a single bottom-aligned text input dialog through static state. show builds the
 * dialog from editor_dialog_input, focuses and pre-fills its EditText, and wires the cancel and OK
 * buttons. It also stores the field in inputEdit, where ShowKeyboardTask and InputOkClickListener
 * read it. dismiss clears the statics and closes the dialog. Only one dialog is tracked: a second
 * show replaces the references, so dismiss then closes only the newest.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.valrador.uo.vn.vrcamera.R;

import java.util.Timer;

public class TextEditHelper {
	static EditText inputEdit;
	private static Dialog dialog;
	private static InputMethodManager inputMethodManager = null;

	public static void show(Context context, String defaultText) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.editor_dialog_input);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window w = dialog.getWindow();
		// Colour 0 is fully transparent, which removes the default window background.
		w.setBackgroundDrawable(new ColorDrawable(0));
		WindowManager.LayoutParams lp = w.getAttributes();
		Rect rect = new Rect();
		View view = w.getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// The width is taken from the visible display frame of the decor view.
		lp.width = (int) (rect.width());
		w.setGravity(Gravity.BOTTOM);

		inputEdit = (EditText) dialog.findViewById(R.id.input_edit);
		inputEdit.setFocusable(true);
		inputEdit.setFocusableInTouchMode(true);
		inputEdit.requestFocus();
		// Null or empty text leaves the field empty; otherwise the cursor is placed after the last
		// character.
		if (defaultText != null && defaultText.length() != 0) {
			inputEdit.setText(defaultText);
			inputEdit.setSelection(defaultText.length());
		}

		// show the soft keyboard after a short delay
		Timer timer = new Timer();
		// Fires 300 ms later on the Timer's thread, and inputEdit must still be set at that
		// moment.
		timer.schedule(new ShowKeyboardTask(), 300);

		inputEdit.setOnClickListener(new NoOpClickListener());
		dialog.findViewById(R.id.input_cancel).setOnClickListener(new CancelClickListener());
		dialog.findViewById(R.id.input_ok).setOnClickListener(new InputOkClickListener());
	}

	/**
	 * Does nothing when no dialog is open.
	 */
	public static void dismiss() {
		if (dialog != null) {
			inputMethodManager = null;
			inputEdit = null;
			dialog.dismiss();
			dialog = null;
		}
	}

}
