/*
 * Effect selection dialog with two buttons, effect_2d and effect_3d, whose listeners report the
 * choice to EditorActionReporter. onCreate inflates the layout and wires both buttons to their
 * listeners. It also installs EffectKeyListener to take over the back key and turns off
 * cancelling, so neither back nor outside touches dismiss the dialog.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.valrador.uo.vn.vrcamera.R;

public class EditorDialog extends AlertDialog {
	Context context;

	String tag = "EffectSelectionDialog";

	Handler handler;

	DialogInterface.OnKeyListener keyListener = new EffectKeyListener(this);

	/**
	 * The context is kept for onCreate, which inflates the layout from it.
	 */
	public EditorDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialog = inflater.inflate(R.layout.editor_dialog_effect_selection, null);

		Button buttonEffect2d = (Button) dialog.findViewById(R.id.effect_2d);
		Button buttonEffect3d = (Button) dialog.findViewById(R.id.effect_3d);
		buttonEffect2d.setOnClickListener(new Effect2dClickListener(this));
		buttonEffect3d.setOnClickListener(new Effect3dClickListener(this));
		setContentView(dialog);
		setOnKeyListener(keyListener);
		// Back is already consumed by the key listener; this also stops other cancel paths.
		setCancelable(false);
	}
	
}
