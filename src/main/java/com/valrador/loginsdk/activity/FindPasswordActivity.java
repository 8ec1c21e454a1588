/*
 * Collects a phone number and a country for a password reset and asks the server for a
 * verification code. The countries come from two parallel string arrays, with the name and the
 * dialing code at the same index. Picking a country through SetLocationActivity updates both
 * labels and the required phone length. Pressing next checks the length, fills requestParams and
 * starts a MapRequestTask. On rtn 0, onRequestResult opens FindPwVerifyCodeActivity with the
 * account and country code and closes this screen.
 */
package com.valrador.loginsdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.loginsdk.ResourceIds;
import com.valrador.loginsdk.api.HttpUtil;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.loginsdk.widget.PressedImageView;
import com.valrador.loginsdk.widget.ToastUtils;

public class FindPasswordActivity extends BaseActivity implements
        View.OnClickListener { //find_password

    BackView              backView;
    RelativeLayout        locationLayout;
    TextView              locationText;
    TextView              countryCodeText;
    EditText              accountInput;
    PressedImageView      clearButton;
    Button                nextButton;

    /**
     * Both arrays are used by a shared index, so they must keep the same order and length.
     */
    String[]              countryNames;
    String[]              countryCodes;

    /**
     * Exact character count the next button requires. It starts at 11 for the first country and is
     * changed in onActivityResult.
     */
    int                   phoneLength = 11;

    // 判断手机号的输入
    TextWatcher           accountWatcher = new FindPasswordTextWatcher(this);

    /**
     * Must run after setContentView, since every view is looked up in that layout; it shows the
     * first country as the default.
     */
    private void initViews()
    {
        backView = (BackView) findViewById(ResourceIds.Ids.backArea);
        locationLayout = (RelativeLayout) findViewById(ResourceIds.Ids.locationLayout);
        locationText = (TextView) findViewById(ResourceIds.Ids.tvLocation);
        countryCodeText = (TextView) findViewById(ResourceIds.Ids.tvCountrycode);
        accountInput = (EditText) findViewById(ResourceIds.Ids.consumer);
        clearButton = (PressedImageView) findViewById(ResourceIds.Ids.deleteConsumer);
        nextButton = (Button) findViewById(ResourceIds.Ids.btnNext);

        accountInput.addTextChangedListener(accountWatcher);

        backView.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);


        countryNames = getResources().getStringArray(ResourceIds.Array2.lib_country);
        countryCodes = getResources().getStringArray(ResourceIds.Array2.lib_country_code);

        locationText.setText(countryNames[0]);
        countryCodeText.setText(countryCodes[0]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to come before content is set, so it precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout2.lib_find_password);

        initViews();

    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        // Back and clear work offline. The location picker and the next button act only when
        // HttpUtil.getNetworkType does not return -1; otherwise the click does nothing.
        if (id == ResourceIds.Ids.backArea)
            finish();
        else if (id == ResourceIds.Ids.deleteConsumer)
            accountInput.setText("");
        else if (HttpUtil.getNetworkType(getApplicationContext()) != -1) {
            if (id == ResourceIds.Ids.locationLayout) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), SetLocationActivity.class);
                startActivityForResult(intent, 1);
            } else if (id == ResourceIds.Ids.btnNext) {
                // The untrimmed length must equal phoneLength; with the default of 11, an entry of
                // 11 characters passes and one of 10 shows the length error.
                if (phoneLength != accountInput.getText().length()) {
                    ToastUtils.makeTextToast(getApplicationContext(), getResources().getString(ResourceIds.Strings2.lib_phone_length_err), ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_SHORT).show();
                } else {


                    requestParams.clear();
                    requestParams.put("account", accountInput.getText().toString().trim());
                    // findType 2 is sent as an Integer; the verify screen sends the same value
                    // when it asks for a code again.
                    requestParams.put("findType", 2);
                    requestParams.put("countrycode", countryCodeText.getText().toString().trim());
                    // nextButton's id becomes the request code, though onRequestResult here does
                    // not check it.
                    new MapRequestTask(nextButton.getId(), HttpUtil.findPasswordUrl(), requestParams).execute();

                }
            }
        }

    }

    /**
     * Reached only on rtn 0. The account and country code are read again from the views, so the
     * values passed on are whatever is on screen when the reply arrives.
     */
    @Override
    public void onRequestResult(int requestCode, String responseMsg) {

        // 获取验证码返回界面
        Intent intent = new Intent();
        intent.setClass(FindPasswordActivity.this.getApplicationContext(), FindPwVerifyCodeActivity.class);
        intent.putExtra("account", accountInput.getText().toString().trim());
        intent.putExtra("countrycode", countryCodeText.getText().toString().trim());
        startActivity(intent);
        FindPasswordActivity.this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-zero result code means a country was picked (RESULT_CANCELED is 0). The chosen
        // name comes back as the "location" extra and is matched against countryNames.
        if (resultCode != 0) {
            String str = data.getStringExtra("location");
            int i = 0;
            for (; i < countryNames.length; i++) {
                if (countryNames[i].equals(str)) {
                    break;
                }
            }
            // no match falls back to the first country
            if (i == countryNames.length) {
                i = 0;
            }
            locationText.setText(countryNames[i]);
            countryCodeText.setText(countryCodes[i]);
            // The input is cleared so that a number typed for the old country is not checked
            // against the new length.
            accountInput.setText("");
            // Only indexes 0, 1 and 2 set a length (11, 9 and 10). Any other index keeps the
            // previous value; for example, moving from index 1 to index 3 leaves phoneLength at 9.
            if (i == 0) {
                phoneLength = 11;
            } else if (i == 2) {
                phoneLength = 10;
            } else if (i == 1) {
                phoneLength = 9;
            }

        }

    }
}
