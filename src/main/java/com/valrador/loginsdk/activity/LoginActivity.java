/*
 * Shows the login screen: an account field, a masked password field with clear buttons, and links
 * to registration and password recovery. The account field is prefilled from the stored account
 * preference and then from a "consumer" launch extra. A non-empty "ConnectBox" extra turns on
 * connectBoxMode. Login validates the input, fills requestParams and starts a MapRequestTask
 * tagged with the login button id. onRequestResult then stores token, userInfo and account in
 * preferences and either posts the raw result to LoginManager.handler or opens UserInfoActivity,
 * finishing in both cases.
 */
package com.valrador.loginsdk.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.loginsdk.ResourceIds.Drawable2;
import com.valrador.loginsdk.ResourceIds.Ids;
import com.valrador.loginsdk.ResourceIds.Layout2;
import com.valrador.loginsdk.ResourceIds.Strings2;
import com.valrador.loginsdk.api.HttpUtil;
import com.valrador.loginsdk.api.LoginManager;
import com.valrador.loginsdk.api.PasswordCrypto;
import com.valrador.loginsdk.api.PrefsUtil;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.loginsdk.widget.PressedImageView;
import com.valrador.loginsdk.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	EditText consumerInput;
	EditText passwordInput;
	PressedImageView passwordClearButton;
	PressedImageView consumerClearButton;
	Button loginButton;
	private BackView backView;
	private TextView registerText, retrievePasswordText;
	Intent launchIntent;
	/**
	 * Set once in initViews from the launch intent; any non-empty "ConnectBox" value turns it on.
	 * It makes login success and back report to LoginManager.handler instead of moving to another
	 * screen.
	 */
	boolean connectBoxMode = false;
	TextWatcher accountWatcher = new LoginAccountTextWatcher(this);
	TextWatcher passwordWatcher = new LoginPasswordTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before any content is added to the window, which is why it comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(Layout2.lib_login);
		launchIntent = getIntent();
		initViews();
	}

	private void initViews() {
		consumerInput = (EditText) findViewById(Ids.consumer);
		passwordInput = (EditText) findViewById(Ids.password);
		passwordInput.setTypeface(Typeface.DEFAULT);
		passwordInput.setTransformationMethod(new PasswordTransformationMethod());
		backView = (BackView) findViewById(Ids.backArea);
		consumerClearButton = (PressedImageView) findViewById(Ids.consumerRight);
		passwordClearButton = (PressedImageView) findViewById(Ids.passwordRight);
		consumerInput.addTextChangedListener(accountWatcher);
		passwordInput.addTextChangedListener(passwordWatcher);
		loginButton = (Button) findViewById(Ids.btnLogin);
		registerText = (TextView) findViewById(Ids.tvRegister);
		retrievePasswordText = (TextView) findViewById(Ids.tvRetrievePassword);
		backView.setOnClickListener(this);
		consumerClearButton.setOnClickListener(this);
		passwordClearButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
		retrievePasswordText.setOnClickListener(this);
		consumerInput.setOnFocusChangeListener(new LoginAccountFocusListener(
				this));
		passwordInput.setOnFocusChangeListener(new LoginPasswordFocusListener(
				this));
		// The stored account is applied first, so a "consumer" extra set just after overrides it;
		// setSelection puts the cursor at the end of the text.
		if (!TextUtils.isEmpty(PrefsUtil.getString4(getApplicationContext(),
				"account"))) {
			consumerInput.setText(PrefsUtil.getString4(getApplicationContext(),
					"account"));
			consumerInput.setSelection(consumerInput.getText().length());
		}
		if (launchIntent != null
				&& !TextUtils.isEmpty(launchIntent.getStringExtra("consumer"))) {
			consumerInput.setText(launchIntent.getStringExtra("consumer"));
			consumerInput.setSelection(consumerInput.getText().length());
		}
		if (launchIntent != null
				&& !TextUtils
						.isEmpty(launchIntent.getStringExtra("ConnectBox"))) {
			connectBoxMode = true;
		}
	}

	@Override
	public void onRequestResult(int requestId, String resultString) {
		// Only results tagged with the login button id, the id the login task was started with,
		// are handled.
		if (requestId == loginButton.getId()) {
			JSONObject obj;
			try {
				obj = new JSONObject(resultString);
				// Old values are removed before new ones are written. If a key is missing or
				// userInfo is not valid JSON, the JSONException is only printed: removed keys stay
				// removed and the screen stays open.
				PrefsUtil.remove(getApplicationContext(), "token");
				PrefsUtil.remove(getApplicationContext(), "userInfo");
				PrefsUtil.remove(getApplicationContext(), "account");
				PrefsUtil.putString(getApplicationContext(), "token",
						obj.getString("token"));
				PrefsUtil.putString(getApplicationContext(), "userInfo",
						obj.getString("userInfo"));
				// userInfo is itself a JSON string; its account field is what initViews prefills
				// on the next visit.
				JSONObject account = new JSONObject(obj.getString("userInfo"));
				PrefsUtil.putString(getApplicationContext(), "account",
						account.getString("account"));
				if (connectBoxMode) {
					// The whole response string goes out with what = 0, so the handler receives
					// token and userInfo together.
					Message msg = new Message();
					msg.what = 0;
					msg.obj = resultString;
					LoginManager.handler.sendMessage(msg);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							UserInfoActivity.class);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Back and the two clear buttons are checked before the network test, so they work
		// whatever getNetworkType returns.
		if (id == backView.getId()) {
			if (connectBoxMode) {
				LoginManager.handler.sendEmptyMessage(100);
			}
			// Leaving with an empty account field also drops the stored account, so the field
			// starts empty next time.
			if (consumerInput.getText().length() == 0) {
				PrefsUtil.remove(getApplicationContext(), "account");
			}
			finish();
		} else if (id == Ids.consumerRight) {
			consumerInput.setText("");
			PrefsUtil.remove(getApplicationContext(), "account");
		} else if (id == Ids.passwordRight) {
			passwordInput.setText("");
		} else if (HttpUtil.getNetworkType(getApplicationContext()) == -1) {
			return;
		} else {
			if (id == loginButton.getId()) {
				if (validateLoginInput()) {
					buildLoginParams();
					AsyncTask<Void, ?, ?> loginTask = new MapRequestTask(
							loginButton.getId(), HttpUtil.loginUrl(),
							requestParams);
					loginTask.execute();
				}
			} else if (id == registerText.getId()) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), RegisterActivity.class);
				startActivity(intent);
				finish();
			} else if (id == retrievePasswordText.getId()) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						FindPasswordActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	public void buildLoginParams() {
		// requestParams is shared, so clearing it first keeps keys from an earlier request out of
		// this one. The account is sent as typed, while the password is trimmed before encryption.
		requestParams.clear();
		requestParams.put("account", consumerInput.getText().toString());
		requestParams.put("password",
				PasswordCrypto.encrypt(passwordInput.getText().toString()
						.trim()));
		requestParams.put("verifycode", null);
		requestParams.put("verifytoken", null);
	}

	private boolean validateLoginInput() {
		boolean result = false;
		// Rejects a password under 6 characters or an account over 20 characters with the same
		// toast; for example, the 5-character password "abc12" fails here.
		if (passwordInput.getText().length() < 6
				|| consumerInput.getText().length() > 20) {
			ToastUtils
					.makeText(getApplicationContext(),
							getResources().getString(
									Strings2.lib_password_regular),
							Drawable2.login_icon_cry, Toast.LENGTH_SHORT)
					.show();
		} else if (containsSpace(passwordInput.getText().toString())) {
			ToastUtils
					.makeText(getApplicationContext(),
							getResources().getString(Strings2.lib_havespace),
							Drawable2.login_icon_cry, Toast.LENGTH_SHORT)
					.show();
			// A password holding a space is cleared so it must be retyped; the length check runs
			// first, so "ab cdef" (7 characters) reaches this branch.
			passwordInput.setText("");
		} else {
			result = true;
		}
		return result;
	}

	private boolean containsSpace(String password) {
		// Returns true when the string holds an ASCII space; tabs do not count, and an empty
		// string returns false because the loop body never runs.
		boolean result = false;
		for (int i = 0; i < password.length(); i++) {
			if (password.contains(" ")) {
				result = true;
				break;
			}
		}
		return result;
	}

}
