/*
 * Completes a password reset. The user enters the code sent to the account that
 * FindPasswordActivity passed in, plus a new password, which PasswordCrypto encrypts before it is
 * sent. A VerifyCodeCountDownTimer of 60000 ms, ticking every 1000 ms, is started when the views
 * are set up and again on each resend. Submit validates the inputs and then starts a
 * MapRequestTask to updatePwdUrl. Resend posts to findPasswordUrl without a loading dialog. Only a
 * successful submit moves on to LoginActivity, carrying the phone number.
 */
package com.valrador.loginsdk.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.loginsdk.ResourceIds;
import com.valrador.loginsdk.api.HttpUtil;
import com.valrador.loginsdk.api.PasswordCrypto;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.loginsdk.widget.ToastUtils;

public class FindPwVerifyCodeActivity extends BaseActivity implements View.OnClickListener { //find_pw_verify_code

    BackView                 backView;
    TextView                 phoneText;
    TextView                 getCodeButton;
    EditText                 codeInput;
    EditText                 passwordInput;
    Button                   submitButton;

    Intent                   intent;

    /**
     * getStringExtra replaces these empty defaults in onCreate and returns null if an extra is
     * absent. countryCode is used only for resend requests.
     */
    String                   account = "";
    String                   countryCode = "";

    int                      countdownSeconds = 59;
    TextWatcher              codeWatcher     = new FindPwVerifyCodeSubmitWatcher(this);

    // 判断密码输入
    TextWatcher              passwordWatcher = new FindPwVerifyCodeAltSubmitWatcher(this);
    /**
     * Built with this activity and a total of 60000 ms at 1000 ms steps; both start calls in this
     * class use this one instance.
     */
    private CountDownTimer  countDownTimer = new VerifyCodeCountDownTimer(this, 60000, 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout2.lib_find_pw_verify_code);

        intent = this.getIntent();
        account = intent.getStringExtra("account");
        countryCode = intent.getStringExtra("countrycode");

        initViews();
    }

    private void initViews()
    {

        backView = (BackView) findViewById(ResourceIds.Ids.backArea);
        phoneText = (TextView) findViewById(ResourceIds.Ids.consumer);
        getCodeButton = (TextView) findViewById(ResourceIds.Ids.tvGetVerifyCode);
        codeInput = (EditText) findViewById(ResourceIds.Ids.etVerifyCode);
        passwordInput = (EditText) findViewById(ResourceIds.Ids.etNewPassword);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        submitButton = (Button) findViewById(ResourceIds.Ids.btnSubmit);


        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        codeInput.addTextChangedListener(codeWatcher);
        passwordInput.addTextChangedListener(passwordWatcher);

        phoneText.setText(account);

        // The countdown begins as soon as the screen opens, because FindPasswordActivity has
        // already requested a code before opening it.
        countDownTimer.start();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Back asks for confirmation instead of closing at once. The dialog cannot be cancelled;
        // its negative button uses FindPwVerifyCodeNoOpListener and its positive one
        // FindPwVerifyCodeExitListener.
        if (id == ResourceIds.Ids.backArea) {
            AlertDialog.Builder builder;
            LayoutInflater inflater = LayoutInflater.from(this);
            View message = inflater.inflate(ResourceIds.Layout2.lib_item_alert_message, null);

            TextView tvMessage = (TextView) message.findViewById(ResourceIds.Ids.tvMessage);
            tvMessage.setText(ResourceIds.Strings2.lib_registercode_back);
            builder = new AlertDialog.Builder(this)
                    .setView(message).setCancelable(false)
                    .setNegativeButton(ResourceIds.Strings2.lib_waiting, new FindPwVerifyCodeNoOpListener(this))
                    .setPositiveButton(ResourceIds.Strings2.lib_ok,
                            new FindPwVerifyCodeExitListener(this));
            builder.show();

        } else if (HttpUtil.getNetworkType(getApplicationContext()) != -1) {
            // Submit and resend act only when HttpUtil.getNetworkType does not return -1.
            if (id == ResourceIds.Ids.btnSubmit) {
                if (validateInputs()) {
                    requestParams.clear();
                    // The phone number is read back from phoneText, which holds the "account"
                    // extra.
                    requestParams.put("phoneNumber", phoneText.getText().toString().trim());
                    requestParams.put("verifycode", codeInput.getText().toString().trim());
                    // The password is trimmed and encrypted before it is sent, while the phone
                    // number and the code go as plain text.
                    requestParams.put("password", PasswordCrypto.encrypt(passwordInput.getText().toString().trim()));
                    new MapRequestTask(submitButton.getId(),
                            HttpUtil.updatePwdUrl(), requestParams).execute();
                }
            } else if (id == ResourceIds.Ids.tvGetVerifyCode) {
                requestParams.clear();
                requestParams.put("account", phoneText.getText().toString().trim());
                requestParams.put("findType", 2);
                requestParams.put("countrycode", countryCode);
                // Passing false for showLoading keeps the dialog away for a resend. Its reply
                // still goes through handleResponse, so errors produce a toast, while success does
                // nothing here.
                new MapRequestTask(getCodeButton.getId(),
                        HttpUtil.findPasswordUrl(), requestParams, false).execute();

                // The timer starts right after the request is queued, not when the reply arrives.
                countDownTimer.start();
            }
        }
    }

    @Override
    public void onRequestResult(int requestCode, String responseMsg) {
        // Resend replies also arrive here, tagged with getCodeButton's id, and fall through
        // without action.
        if (requestCode == ResourceIds.Ids.btnSubmit) {
            Toast.makeText(getApplicationContext(), ResourceIds.Strings2.lib_reset_password_succ, Toast.LENGTH_LONG).show();

            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), LoginActivity.class);
            // The phone number reaches LoginActivity as the "consumer" extra.
            intent.putExtra("consumer", phoneText.getText().toString());
            startActivity(intent);

            FindPwVerifyCodeActivity.this.finish();
        }
    }

    /**
     * Checks run in order and stop at the first failure, showing one toast. The trimmed code must
     * be exactly 6 characters, the raw password at least 6, and the password must contain no
     * space; a password with a space is also cleared. For example, the code "12345" fails before
     * the password is looked at.
     */
    private boolean validateInputs()
    {
        boolean back = true;

        if (codeInput.getText().toString().trim().length() != 6)
        {
            ToastUtils.makeTextToast(getApplicationContext(), getResources().getString(ResourceIds.Strings2.lib_verify_code_error), ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_SHORT).show();
            back = false;
        }
        else if(passwordInput.getText().length() < 6)
        {
            ToastUtils.makeTextToast(getApplicationContext(), getResources().getString(ResourceIds.Strings2.lib_password_regular), ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_SHORT).show();
            back = false;
        }
        else if (containsSpace(passwordInput.getText().toString()))
        {
            ToastUtils.makeTextToast(getApplicationContext(), getResources().getString(ResourceIds.Strings2.lib_havespace), ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_SHORT).show();
            passwordInput.setText("");
            back = false;
        }
        return back;
    }
    /**
     * Returns true when the text contains the ASCII space character; an empty string gives false,
     * and tabs or other whitespace do not count.
     */
    private boolean containsSpace(String text)
    {
        boolean result = false;
        for(int i = 0; i < text.length(); i++)
        {
            if (text.contains(" "))
            {
                result = true;
                break;
            }
        }
        return result;
    }
}
