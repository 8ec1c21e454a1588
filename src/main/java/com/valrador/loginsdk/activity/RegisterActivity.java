/*
 * Runs the first registration step: the user picks a country, enters a phone number and password,
 * and taps Next. Country names and codes come from two parallel resource arrays, and the chosen
 * index sets phoneLength, the exact digit count that validateRegisterInput demands. Next sends the
 * phone number and country code to the verify-code URL. On that result it opens
 * RegisterVerifyCodeActivity with the account, plaintext password and country code. A result
 * tagged registerRequestId instead stores token and userInfo and opens UserInfoActivity.
 */
package com.valrador.loginsdk.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.loginsdk.ResourceIds.Array2;
import com.valrador.loginsdk.ResourceIds.Drawable2;
import com.valrador.loginsdk.ResourceIds.Ids;
import com.valrador.loginsdk.ResourceIds.Layout2;
import com.valrador.loginsdk.ResourceIds.Strings2;
import com.valrador.loginsdk.api.HttpUtil;
import com.valrador.loginsdk.api.PasswordCrypto;
import com.valrador.loginsdk.api.PrefsUtil;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.loginsdk.widget.PressedImageView;
import com.valrador.loginsdk.widget.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	BackView backView;
	RelativeLayout locationLayout;
	TextView locationText, countryCodeText;
	EditText consumerInput;
	PressedImageView deleteConsumerButton;
	PressedImageView deletePasswordButton;
	EditText passwordInput;
	Button nextButton;
	CheckBox agreementCheckBox;
	TextView agreementText;
	/**
	 * Parallel arrays: the same index gives a country's name and its code, and index 0 is the
	 * default shown by initViews.
	 */
	String[] countryNames, countryCodes;
	/**
	 * Required phone number length; 11 matches the default country at index 0, and
	 * onActivityResult changes it when another country is chosen.
	 */
	int phoneLength = 11;
	/**
	 * Request id whose results onRequestResult treats as a finished registration.
	 */
	int registerRequestId = 291;

	TextWatcher consumerWatcher = new RegisterFirstTextWatcher(this);
	TextWatcher passwordWatcher = new RegisterSecondTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(Layout2.lib_register);
		initViews();
	}

	private void initViews() {
		backView = (BackView) findViewById(Ids.backArea);
		locationLayout = (RelativeLayout) findViewById(Ids.locationLayout);
		locationText = (TextView) findViewById(Ids.tvLocation);
		countryCodeText = (TextView) findViewById(Ids.tvCountrycode);
		consumerInput = (EditText) findViewById(Ids.consumer);
		passwordInput = (EditText) findViewById(Ids.password);
		passwordInput.setTypeface(Typeface.DEFAULT);
		passwordInput.setTransformationMethod(new PasswordTransformationMethod());
		deleteConsumerButton = (PressedImageView) findViewById(Ids.deleteConsumer);
		deletePasswordButton = (PressedImageView) findViewById(Ids.deletePassword);
		nextButton = (Button) findViewById(Ids.btnNext);
		agreementCheckBox = (CheckBox) findViewById(Ids.checkBox);
		agreementText = (TextView) findViewById(Ids.agreement);
		// The agreement label is wrapped in <u> tags so it renders underlined.
		agreementText.setText(Html.fromHtml("<u>"
				+ getResources().getString(Strings2.lib_agreement) + "</u>"));
		// listener for views
		consumerInput.addTextChangedListener(consumerWatcher);
		passwordInput.addTextChangedListener(passwordWatcher);
		backView.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		deleteConsumerButton.setOnClickListener(this);
		deletePasswordButton.setOnClickListener(this);
		consumerInput
				.setOnFocusChangeListener(new RegisterFirstFocusListener(this));
		passwordInput
				.setOnFocusChangeListener(new RegisterSecondFocusListener(this));
		agreementCheckBox
				.setOnCheckedChangeListener(new RegisterAgreementCheckListener(
						this));
		// set the default country and code
		countryNames = getResources().getStringArray(Array2.lib_country);
		countryCodes = getResources().getStringArray(Array2.lib_country_code);
		// Both views start on the first entry of their arrays.
		locationText.setText(countryNames[0]);
		countryCodeText.setText(countryCodes[0]);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Local actions are checked before the network test, so back, the agreement page and the
		// clear buttons work whatever getNetworkType returns; country selection and Next do
		// nothing on -1.
		if (id == Ids.backArea) {
			finish();
		} else if (id == Ids.agreement) {
			startActivity(new Intent(getApplicationContext(),
					UserAgreementActivity.class));
		} else if (id == Ids.deleteConsumer) {
			consumerInput.setText("");
		} else if (id == Ids.deletePassword) {
			passwordInput.setText("");
		} else if (HttpUtil.getNetworkType(getApplicationContext()) == -1) {
			return;
		} else {
			if (id == Ids.locationLayout) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						SetLocationActivity.class);
				// onActivityResult does not check request code 1; it only reads the "location"
				// extra.
				startActivityForResult(intent, 1);
			} else if (id == Ids.btnNext) {
				if (validateRegisterInput()) {
					// Only the phone number and the country code shown on screen are sent; the
					// password stays on the device until the next screen.
					requestParams.clear();
					requestParams.put("phonenumber", consumerInput.getText().toString());
					requestParams.put("countrycode", countryCodeText.getText().toString());
					AsyncTask<Void, ?, ?> task = new MapRequestTask(nextButton.getId(),
							HttpUtil.sendVerifyCodeUrl(), requestParams,false);
					task.execute();
				}
			}
		}
	}

	@Override
	public void onRequestResult(int requestId, String resultString) {
		// The password is passed in plain text after trimming, and RegisterVerifyCodeActivity
		// encrypts it. This screen is not finished, so back from the next one returns here.
		if (requestId == nextButton.getId()) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					RegisterVerifyCodeActivity.class);
			intent.putExtra("account", consumerInput.getText().toString()
					.trim());
			intent.putExtra("password", passwordInput.getText().toString()
					.trim());
			intent.putExtra("countrycode", countryCodeText.getText().toString()
					.trim());
			startActivity(intent);
		} else if (requestId == registerRequestId) {
			JSONObject obj;
			try {
				obj = new JSONObject(resultString);
				// As in login, the old token and userInfo are removed before new values are
				// written; a JSONException is only printed and the screen stays open.
				PrefsUtil.remove(getApplicationContext(), "token");
				PrefsUtil.remove(getApplicationContext(), "userInfo");
				PrefsUtil.putString(getApplicationContext(), "token",
						obj.getString("token"));
				PrefsUtil.putString(getApplicationContext(), "userInfo",
						obj.getString("userInfo"));
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), UserInfoActivity.class);
				startActivity(intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 0 is Activity.RESULT_CANCELED, so backing out of the picker leaves the country, the
		// inputs and phoneLength unchanged.
		if (resultCode == 0) {
			return;
		}
		String location = data.getStringExtra("location");
		// A location name not found in countryNames falls back to index 0.
		int index = 0;
		for (int i = 0; i < countryNames.length; i++) {
			if (countryNames[i].equals(location)) {
				index = i;
				break;
			}
		}
		locationText.setText(countryNames[index]);
		countryCodeText.setText(countryCodes[index]);
		// clear the inputs after the country has changed
		consumerInput.setText("");
		passwordInput.setText("");
		// Worked example: picking countryNames[2] sets phoneLength to 10. An index above 2 keeps
		// the previous length while still switching the displayed country and code.
		if (index == 0) {
			phoneLength = 11;
		} else if (index == 2) {
			phoneLength = 10;
		} else if (index == 1) {
			phoneLength = 9;
		}
	}

	private boolean containsSpace(String password) {
		// Returns true when the string holds an ASCII space; an empty string returns false.
		boolean result = false;
		for (int i = 0; i < password.length(); i++) {
			if (password.contains(" ")) {
				result = true;
				break;
			}
		}
		return result;
	}

	private boolean validateRegisterInput() {
		boolean result = false;
		// Checks run in order and stop at the first failure; with the default of 11, a 10-digit
		// number shows lib_phone_length_err before the password is looked at.
		if (phoneLength != consumerInput.getText().length()) {
			ToastUtils.makeText(getApplicationContext(), getResources().getString(Strings2.lib_phone_length_err),
					Drawable2.login_icon_cry,
					Toast.LENGTH_SHORT).show();
		} else if (passwordInput.getText().length() < 6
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
			// A password holding a space is cleared so it must be retyped.
			passwordInput.setText("");
		} else {
			result = true;
		}
		return result;
	}

	// shows a dialog telling the user that the account already exists
	@Override
	public void onRetryRequest() {
		// The dialog is not cancelable, so the user must press one of its buttons; the positive
		// button carries the cancel label and the negative one the ok label.
		View view = LayoutInflater.from(this).inflate(
				Layout2.lib_item_alert_message, null);
		((TextView) view.findViewById(Ids.tvMessage))
				.setText(Strings2.lib_consumer_exist);
			new AlertDialog.Builder(RegisterActivity.this)
					.setView(view)
					.setCancelable(false)
					.setPositiveButton(Strings2.lib_cancel,
							new RegisterDialogNoOpListener(RegisterActivity.this))
					.setNegativeButton(Strings2.lib_ok,
							new RegisterConfirmDialogListener(
									RegisterActivity.this)).show();
	}
	
	public void buildRegisterParams() {
		// Same parameters as the login request: the account as typed, the trimmed and encrypted
		// password, and explicit nulls for verifycode and verifytoken.
		requestParams.clear();
		requestParams.put("account", consumerInput.getText().toString());
		requestParams.put("password",
				PasswordCrypto.encrypt(passwordInput.getText().toString()
						.trim()));
		requestParams.put("verifycode", null);
		requestParams.put("verifytoken", null);
	}

}
