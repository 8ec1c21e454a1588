/*
 * Runs the second registration step: it takes account, password and country code from the launch
 * intent, shows the account, and starts a resend countdown once the views are set up. Submit sends
 * the account, the encrypted password, useridtype 2 and the typed code to the register URL. Its
 * result opens LoginActivity with the account as the "consumer" extra, which that screen prefills.
 * Tapping the get-code text resends the code and restarts the countdown, and back asks for
 * confirmation in a dialog.
 */
package com.valrador.loginsdk.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrador.loginsdk.ResourceIds.Ids;
import com.valrador.loginsdk.ResourceIds.Layout2;
import com.valrador.loginsdk.ResourceIds.Strings2;
import com.valrador.loginsdk.api.HttpUtil;
import com.valrador.loginsdk.api.PasswordCrypto;
import com.valrador.loginsdk.widget.BackView;

public class RegisterVerifyCodeActivity extends BaseActivity implements
		View.OnClickListener {

	BackView backView;
	TextView accountText;
	TextView getCodeText;
	EditText verifyCodeInput;
	Button submitButton;
	Intent launchIntent;
	String account = "", password = "";
	String countryCode = "";
	int countdownSeconds = 59;
	TextWatcher verifyCodeWatcher = new VerifyCodeTextWatcher(this);//text watcher

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(Layout2.lib_register_verify_code);
		launchIntent = getIntent();
		// The extras come from RegisterActivity; getStringExtra returns null for a missing key,
		// replacing the empty defaults.
		account = launchIntent.getStringExtra("account");
		password = launchIntent.getStringExtra("password");
		countryCode = launchIntent.getStringExtra("countrycode");
		initViews();
	}

	private void initViews() {
		backView = (BackView) findViewById(Ids.backArea);
		accountText = (TextView) findViewById(Ids.consumer);
		getCodeText = (TextView) findViewById(Ids.tvGetVerifyCode);
		verifyCodeInput = (EditText) findViewById(Ids.etVerifyCode);
		submitButton = (Button) findViewById(Ids.btnSubmit);
		backView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		getCodeText.setOnClickListener(this);
		verifyCodeInput.addTextChangedListener(verifyCodeWatcher);
		accountText.setText(account);
		// countdownTimer is initialized with the instance, before onCreate runs, so it already
		// exists here even though it is declared at the end of the class.
		countdownTimer.start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == Ids.backArea) {
			View view = LayoutInflater.from(this).inflate(
					Layout2.lib_item_alert_message, null);
			((TextView) view.findViewById(Ids.tvMessage))
					.setText(Strings2.lib_registercode_back);
			// The dialog is not cancelable, so it closes only through one of its buttons.
			new AlertDialog.Builder(RegisterVerifyCodeActivity.this)
					.setView(view)
					.setCancelable(false)
					.setNegativeButton(Strings2.lib_waiting,
							new VerifyCodeDialogNoOpListener(RegisterVerifyCodeActivity.this))
					.setPositiveButton(Strings2.lib_ok,
							new RegisterDialogFinishListener(
									RegisterVerifyCodeActivity.this)).show();
		} else if (HttpUtil.getNetworkType(getApplicationContext()) == -1) {
			return;
		} else {
			if (id == Ids.btnSubmit) {
				requestParams.clear();
				requestParams.put("account", accountText.getText().toString());
				// password holds the plain text passed from RegisterActivity and is encrypted only
				// here.
				requestParams.put("password", PasswordCrypto.encrypt(password));
				requestParams.put("useridtype", 2);
				requestParams.put("verifycode", verifyCodeInput.getText()
						.toString());
				AsyncTask<Void, ?, ?> task = new MapRequestTask(
						submitButton.getId(), HttpUtil.registerUrl(),
						requestParams);
				task.execute();
			} else if (id == Ids.tvGetVerifyCode) {
				requestParams.clear();
				requestParams.put("phonenumber", accountText.getText().toString());
				requestParams.put("countrycode", countryCode);
				AsyncTask<Void, ?, ?> task = new MapRequestTask(
						getCodeText.getId(), HttpUtil.sendVerifyCodeUrl(), requestParams,false);
				task.execute();
				// The countdown restarts as soon as the request is queued, without waiting for its
				// result.
				countdownTimer.start();
			}
		}
	}

	@Override
	public void onRequestResult(int requestId, String resultString) {
		// Ids.btnSubmit equals submitButton.getId(), the id the submit task was started with;
		// results of the resend request are not acted on.
		if (requestId == Ids.btnSubmit) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			intent.putExtra("consumer", accountText.getText().toString());
			startActivity(intent);
			finish();
		}
	}

	// 60 second countdown, ticking every second, for resending the verify code
	private CountDownTimer countdownTimer = new VerifyCodeCountDownTimer2(this, 60000L, 1000L);

}
