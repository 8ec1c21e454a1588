/*
 * Shows the version screen without a title bar; its back area finishes the activity through
 * AboutVersionBackListener.
 */
package com.valrador.camera3d.settings;

import android.os.Bundle;
import android.view.Window;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.widget.BackView;
import com.valrador.uo.vn.vrcamera.R;

public class AboutVersionActivity extends BaseActivity{
	BackView backView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_version);
		backView = (BackView)findViewById(R.id.back_area);
		// The listener keeps this activity so it can call finish on it.
		backView.setOnClickListener(new AboutVersionBackListener(this));
	}

}
