/*
 * Edits a nickname passed in under the "nickname" extra and returns the trimmed text to the caller
 * under the same extra with RESULT_OK. Save accepts only trimmed lengths from 4 to 20 characters,
 * and only when HttpUtil reports a network. A name that is too short or too long shows an error
 * toast; with no network the screen stays open without a message. The back area returns
 * RESULT_CANCELED.
 */
package com.valrador.loginsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.valrador.loginsdk.ResourceIds;
import com.valrador.loginsdk.api.HttpUtil;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.loginsdk.widget.PressedImageView;
import com.valrador.loginsdk.widget.ToastUtils;

/**
 * 详细资料昵称修改界面
 * 
 */
public class SetNicknameActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Starts empty, so setText and setSelection in initViews still work when the extra is missing
	 * or empty.
	 */
	String nickname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResourceIds.Layout2.lib_set_nick_name);

		Intent _Intent = getIntent();
		if (_Intent != null && !TextUtils.isEmpty(_Intent.getStringExtra("nickname"))) {
			nickname = _Intent.getStringExtra("nickname");
		}

		initViews();
	}

	BackView backView;
	TextView saveButton;
	TextView charCountText;
	PressedImageView clearButton;
	EditText nicknameEdit;

	private void initViews() {
		backView = (BackView) findViewById(ResourceIds.Ids.backArea);
		saveButton = (TextView) findViewById(ResourceIds.Ids.btnSave);
		charCountText = (TextView) findViewById(ResourceIds.Ids.charLength);
		clearButton = (PressedImageView) findViewById(ResourceIds.Ids.deleteConsumer);
		nicknameEdit = (EditText) findViewById(ResourceIds.Ids.etNickname);

		// The watcher is registered before setText, so it also sees the initial nickname.
		nicknameEdit.addTextChangedListener(nicknameWatcher);

		backView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		nicknameEdit.setText(nickname);
		// Puts the cursor after the last character.
		nicknameEdit.setSelection(nickname.length());
		nicknameEdit.requestFocus();
	}

	/**
	 * This field initialiser runs before onCreate, so the watcher already exists when initViews
	 * registers it.
	 */
	TextWatcher nicknameWatcher = new SetNicknameTextWatcher(this);

	@Override
	public void onRequestResult(int method, String json) {

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == ResourceIds.Ids.backArea) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), UserInfoActivity.class);
			SetNicknameActivity.this.setResult(RESULT_CANCELED);
			finish();
		} else if (id == ResourceIds.Ids.btnSave) {
			// Length counts characters after trimming: "  ab  " counts as 2 and is rejected, a
			// 20-character name is accepted, and a 21-character name is not.
			if (nicknameEdit.getText().toString().trim().length() >= 4
					&& nicknameEdit.getText().toString().trim().length() <= 20) {
				int networkType = HttpUtil
						.getNetworkType(getApplicationContext());
				if (networkType != -1) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							UserInfoActivity.class);
					intent.putExtra("nickname", nicknameEdit.getText().toString().trim());
					SetNicknameActivity.this.setResult(RESULT_OK, intent);
					finish();
				}
			} else {
				ToastUtils.makeText(getApplicationContext(),
						getResources().getString(ResourceIds.Strings2.lib_nickname_regular_error),
						ResourceIds.Drawable2.login_icon_cry,
						0).show();
			}
		} else if (id == ResourceIds.Ids.deleteConsumer) {
			// Clearing the field also notifies the text watcher.
			nicknameEdit.setText("");
		}
	}
}
