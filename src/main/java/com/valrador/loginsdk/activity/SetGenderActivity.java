/*
 * Lets the user choose a gender on an overlay and reports the choice through the activity result
 * code alone, not through an intent. The outer layout, cancel and back all report RESULT_OK, which
 * the caller can tell apart from the gender codes 0, 1 and 2. A gender tap is acted on only when
 * HttpUtil reports a network.
 */
package com.valrador.loginsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrador.loginsdk.ResourceIds;
import com.valrador.loginsdk.api.HttpUtil;

public class SetGenderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * GENDER_MAN is 0, the same value as RESULT_CANCELED, so the back key reports RESULT_OK like
	 * the cancel button does.
	 */
	public static final int GENDER_MAN = 0;
	/**
	 * Like GENDER_MAN, these values are passed straight to setResult, so callers compare them with
	 * resultCode.
	 */
	public static final int GENDER_WOMAN = 1;
	public static final int GENDER_SECRET = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout2.lib_set_gender);
		initViews();
	}

	RelativeLayout layout;
	TextView manButton;
	TextView womanButton;
	TextView secretButton;
	TextView cancelButton;

	private void initViews() {
		layout = (RelativeLayout) findViewById(ResourceIds.Ids.layout);
		manButton = (TextView) findViewById(ResourceIds.Ids.btnMan);
		womanButton = (TextView) findViewById(ResourceIds.Ids.btnWoman);
		secretButton = (TextView) findViewById(ResourceIds.Ids.btnSecret);
		cancelButton = (TextView) findViewById(ResourceIds.Ids.btnCancel);

		layout.setOnClickListener(this);
		manButton.setOnClickListener(this);
		womanButton.setOnClickListener(this);
		secretButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so it is the one
		// delivered.
		this.setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onRequestResult(int method, String json) {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), UserInfoActivity.class);
		if (id == ResourceIds.Ids.layout || id == ResourceIds.Ids.btnCancel) {
			this.setResult(RESULT_OK);
			finish();
		} else {
			int networkType = HttpUtil
					.getNetworkType(getApplicationContext());
			// With no network (type -1), the tap is ignored and the screen stays open.
			if (networkType != -1) {
				if (id == ResourceIds.Ids.btnMan) {
					this.setResult(GENDER_MAN);
				} else if (id == ResourceIds.Ids.btnWoman) {
					this.setResult(GENDER_WOMAN);
				} else if (id == ResourceIds.Ids.btnSecret) {
					this.setResult(GENDER_SECRET);
				}
				finish();
			}
		}
	}
}
