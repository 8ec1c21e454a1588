/*
 * Alert dialog whose whole body is an inflated layout resource, built when the dialog is first
 * created rather than in the constructor.
 */
package com.valrador.camera3d.camera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.valrador.uo.vn.vrcamera.R;

public class RotateMobileDialog extends AlertDialog {
	Context context;
	String tag = "RotateMobileDialog";
	public RotateMobileDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view is inflated with no parent, and setting it after super.onCreate replaces the
		// alert's default layout with this one.
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.dialog_view_rotate_mobile, null);
		setContentView(view);
	}
}
