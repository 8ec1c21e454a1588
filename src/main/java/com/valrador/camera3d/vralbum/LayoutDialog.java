/*
 * AlertDialog whose whole content is one inflated layout resource, chosen through setLayoutId and
 * applied when the dialog is created.
 */
package com.valrador.camera3d.vralbum;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

public class LayoutDialog extends AlertDialog{
	private Context context;
	private int layoutId;
	public LayoutDialog(Context context, int theme) {
		super(context,theme);
		this.context = context;
	}
	
	/**
	 * Must be called before the dialog is first shown, because onCreate reads layoutId only once.
	 */
	public void setLayoutId(int layoutId) {
		this.layoutId = layoutId;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A layoutId still at its default of 0 is not a valid resource, so inflation would fail.
		setContentView(LayoutInflater.from(context).inflate(layoutId, null));
		setCancelable(true);
	}
	
	public interface ActionCallback {
		public void onConfirm();
	}
}
