/*
 * Collects a contact and a message from the user and posts them as JSON, together with device and
 * app details, to the feedback URL. Submit starts SendFeedbackTask only when the message is not
 * empty. The task shows a loading dialog, then builds and serializes a FeedbackInfo off the main
 * thread and posts it. Afterwards it hides the dialog, shows a success or failure toast and closes
 * the screen.
 */
package com.valrador.camera3d.settings;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.util.CommonUtils;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.HttpUtil;
import com.valrador.camera3d.widget.BackView;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.uo.vn.vrcamera.R;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
	String tag = "FeedBackActivity";
	BackView backView;
	Button submitButton;
	EditText contactEdit,contentEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		initViews();
	}

	private void initViews(){
		backView = (BackView)findViewById(R.id.back_area);
		submitButton = (Button)findViewById(R.id.submit);
		contactEdit = (EditText)findViewById(R.id.contact);
		contentEdit = (EditText)findViewById(R.id.content);
		
		backView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.back_area:
				finish();
				break;
			case R.id.submit:
				// Only the content field is required; an empty contact is sent as an empty string.
				if(!TextUtils.isEmpty(contentEdit.getText().toString()))
					new SendFeedbackTask().execute();
				else
					showToast(R.string.feedback_input_content);
				break;
		}
	}
	
	protected void showProgress() {
		LoadingDialog.show(this);
	}

	protected void hideProgress() {
		LoadingDialog.dismiss();
	}
	
	private class SendFeedbackTask extends AsyncTask<Void, Integer, String>{
		@Override
		protected void onPreExecute() {
			showProgress();
		};
		
		@Override
		protected String doInBackground(Void... params) {
			String feedbackJsonStr="";
			try {
				String json = new Gson().toJson(buildFeedbackInfo());
				// Re-decodes the JSON's default-charset bytes as UTF-8. If that encoding were
				// rejected, the empty string would be posted.
				feedbackJsonStr = new String(json.getBytes(),"UTF-8");
				DebugLog.logError(tag, feedbackJsonStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return HttpUtil.postJson(feedbackJsonStr, HttpUtil.getCommentUrl()); 
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}
		
		protected void handleResult(String result){
			hideProgress();
			// An empty or null response counts as failure.
			if(TextUtils.isEmpty(result)){
				showToast(R.string.feedback_fail);
			}else{
				try {
					JSONObject jObj = new JSONObject(result);
					// Success needs the response's "rtn" field to be 0. A missing field or an
					// unparsable body throws JSONException, which skips the toast but still
					// reaches finish below.
					if(0==jObj.getInt("rtn"))
						showToast(R.string.feedback_success);
					else
						showToast(R.string.feedback_fail);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The screen closes after every response, so a failed submission discards what the
			// user typed.
			finish();
		}
	}

	private FeedbackInfo buildFeedbackInfo(){
	    FeedbackInfo info = new FeedbackInfo();
	    info.setContact(contactEdit.getText().toString());
	    info.setContent(contentEdit.getText().toString());
	    info.setAppType(8);
		info.setOsType(1);
	    info.setOsVersion(Build.VERSION.RELEASE);
	    info.setCountry(getResources().getConfiguration().locale.getCountry());
		info.setLanguage(getResources().getConfiguration().locale.getLanguage());
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);  
		String deviceId = "";
		try {
			// Reading the device id throws SecurityException without the phone-state permission;
			// the id then stays empty.
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	    info.setDeviceId(deviceId);
		info.setAccountId("");
	    info.setPackageName(getPackageName());
		info.setAppVersion(CommonUtils.getVersionName(getApplicationContext()));
		info.setBrand(Build.BRAND);
		info.setDevice(Build.DEVICE);
		info.setModel(Build.MODEL);
		info.setHardware(Build.HARDWARE);
		info.setBuildId(Build.ID);
		info.setSerial(Build.SERIAL);
		Display display = getWindowManager().getDefaultDisplay();
		// Height comes first, so a portrait display 1080 wide and 1920 tall reports "1920_1080".
		String resolution = display.getHeight() + "_" + display.getWidth();
		info.setResolution(resolution);
		info.setScreenType(getScreenLayoutType());

	    info.setTime(System.currentTimeMillis());
	    
	    info.setName("");
	    info.setSubject("");
	    info.setChannel("");
	    info.setExtraInfo("");
	    info.setRemark("");
	    info.setNote("");
	    info.setReserved("");
	    return info;
	}

	//1:phone,2:pad
	public int getScreenLayoutType() {
		// The masked size is 1 for small, 2 for normal, 3 for large or 4 for extra-large. Values 3
		// and 4 give 2, and everything else, including undefined 0, gives 1.
		int type = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return type >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 1;
	}
}
