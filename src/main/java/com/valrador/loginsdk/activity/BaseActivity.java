/*
 * Serves as the shared base for the SDK's login screens: it runs HTTP calls on background tasks
 * and turns each JSON reply into either a subclass callback or a toast. A subclass fills
 * requestParams and starts one of the three nested AsyncTask classes. The task shows a
 * LoadingDialog, calls HttpUtil off the main thread, then passes the body to handleResponse on the
 * main thread. handleResponse reads the "rtn" code. Zero goes to onRequestResult; certain 400
 * messages clear the stored session and reopen LoginActivity; every other code is posted to
 * messageHandler, which maps it to a toast. messageHandler is created only in onCreate, so tasks
 * must start after super.onCreate has run.
 */
package com.valrador.loginsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.valrador.loginsdk.ResourceIds;
import com.valrador.loginsdk.api.HttpUtil;
import com.valrador.loginsdk.api.PrefsUtil;
import com.valrador.loginsdk.widget.LoadingDialog;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.vn.vrcamera.Sego.AppLauncher;

public abstract class BaseActivity extends Activity {
    public final String logTag = "BaseActivity";
    /**
     * Gates all lifecycle logging below; it starts false and nothing in this class sets it, so
     * logging appears only if a subclass turns it on.
     */
    public boolean debugEnabled = false;
    /**
     * Assigned in onCreate; handleResponse posts every outcome to it, so it must exist before any
     * request task finishes.
     */
    public MessageHandler messageHandler;
    /**
     * One map shared by all requests of a screen: subclasses clear and refill it before each call,
     * and that same instance is handed to the task that reads it on a worker thread.
     */
    Map<String, Object> requestParams = new HashMap<String, Object>();

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (debugEnabled) {
            Log.d(logTag, "onCreate");
        }
        // Created here on the main thread, so the no-argument Handler binds to the main looper and
        // every toast it shows runs on the UI thread.
        messageHandler = new MessageHandler();

    }

    protected void onPause() {
        super.onPause();
        if (debugEnabled) {
            Log.d(logTag, "onPause");
        }
    }

    protected void onResume() {
        super.onResume();
        if (debugEnabled) {
            Log.d(logTag, "onResume");
        }
    }

    protected void onStop() {
        super.onStop();
        if (debugEnabled) {
            Log.d(logTag, "onStop");
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (debugEnabled) {
            Log.d(logTag, "onDestroy");
        }
    }

    protected void onStart() {
        super.onStart();
        if (debugEnabled) {
            Log.d(logTag, "onStart");
        }
    }

    protected void onRestart() {
        super.onRestart();
        if (debugEnabled) {
            Log.d(logTag, "onRestart");
        }
    }

    /**
     * Back does not finish this screen through the default path; control goes to
     * AppLauncher.launch with this activity instead.
     */
    public void onBackPressed() {
        AppLauncher.launch(this);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns a return code into user feedback on the main thread. msg.what carries the code and
     * msg.obj, when set, the server's errMsg.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                // Code 0 is posted after a successful call and needs no feedback.
                case 0:
                    break;
                // 200 is posted by handleResponse itself for a null body or a JSON failure, so it
                // shows the generic return-code error, not a server message.
                case 200:

                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_error, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                case 20004:
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_mobile_illegal, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                case 20012:
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_mobile_not_exist, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                case 20005:
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_password_not_equals, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                case 20009:
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_login_error, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                case 20013:
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_old_password_illegal, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                case 20016:
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_illegal_image_format, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                case 26002:
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_sms_send_error, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                case 26001:
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_sms_send_frequency_over_limit, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                case 20014:
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_sms_verifycode_expire, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                case 20006:
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_sms_verifycode_error, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                case 20015:
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_upload_image_error, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                case 20017:
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_rtn_code_over_max_upload_limit, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                // Unlike the error cases, 291 uses a plain short toast with no icon.
                case 291:
                    Toast.makeText(getApplicationContext(), ResourceIds.Strings2.lib_update_success,
                            Toast.LENGTH_SHORT).show();
                    break;

                // Shows the server's errMsg text as sent. A 400 whose message is not one of the
                // login-expired phrases lands here. handleResponse sets msg.obj for every code it
                // forwards through this path.
                case 400:
                    ToastUtils.makeTextToast(getApplicationContext(), msg.obj.toString(), ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;

                // 20003 shows nothing and calls the onRetryRequest hook, which is empty unless a
                // subclass overrides it.
                case 20003:
                    onRetryRequest();
                    break;

                // Unlisted codes also show errMsg as text; msg.obj is never null for them when
                // posted by handleResponse, because optString gives an empty string for a missing
                // key.
                default:
                    ToastUtils.makeTextToast(getApplicationContext(), msg.obj.toString(), ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Expects a JSON body with "rtn" and, usually, "errMsg". A missing "errMsg" is read as empty.
     * A body that is not JSON or lacks "rtn" is reported as code 200, as is a null body.
     */
    public void handleResponse(String responseMsg, final int requestCode) {
        try {
            if (responseMsg != null) {
                JSONObject result = new JSONObject(responseMsg);
                int rtn = result.getInt("rtn");
                String errMsg = result.optString("errMsg");
                // On success the subclass callback runs first, with the raw body, and only then is
                // the empty message 0 posted.
                if (rtn == 0) {
                	onRequestResult(requestCode, responseMsg);
                    messageHandler.sendEmptyMessage(0);
                } else if (rtn == 400 && (errMsg.contains("user check fail, cache value : ") || errMsg.contains("user login time expired loginToken null.") || errMsg.contains("user login time expired userLoginEntity null.") )) {
                    // Only a 400 whose errMsg contains one of the three login-expired phrases
                    // reaches this branch. Removing the stored token and userInfo makes the login
                    // screen start without the old session.
                    PrefsUtil.remove(getApplicationContext(), "token");
                    PrefsUtil.remove(getApplicationContext(), "userInfo");
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);                // 登录获取授权时效过期，将用保存在本地的登陆信息删除，跳转登录界面重新登录获取授权
                    startActivity(intent);
                    finish();
                    ToastUtils.makeToast(getApplicationContext(), ResourceIds.Strings2.lib_token_time_expired, ResourceIds.Drawable2.login_icon_cry, Toast.LENGTH_LONG).show();
                } else {
                    // Every other non-zero code goes to messageHandler with errMsg attached. For
                    // example, rtn 20005 picks the password-mismatch toast, and an unknown rtn
                    // shows errMsg itself.
                    Message msg = new Message();
                    msg.what = rtn;
                    msg.obj = errMsg;
                    messageHandler.sendMessage(msg);

                }
            } else {
                messageHandler.sendEmptyMessage(200);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            messageHandler.sendEmptyMessage(200);
        }
    }

    /**
     * Called only for rtn 0, on the main thread, with the requestCode the task was built with, so
     * one screen can tell its requests apart.
     */
    public abstract void onRequestResult(int requestCode, String responseMsg);

    // Invoked for return code 20003; subclasses may override.
    public void onRetryRequest() {
    }

    /**
     * Posts params through HttpUtil.postJson and feeds the reply to handleResponse. The
     * three-argument constructor keeps the loading dialog on; the four-argument one can turn it
     * off.
     */
    public class MapRequestTask extends AsyncTask<Void, Void, String> {
        private int requestCode;
        private String requestPath;
        private Map<String, Object> params;
        /**
         * Defaults to true, so only the four-argument constructor can suppress the dialog.
         */
        private boolean showLoading = true;

        public MapRequestTask(int requestCode, String requestPath, Map<String, Object> params) {
            this.requestCode = requestCode;
            this.requestPath = requestPath;
            this.params = params;
        }

        public MapRequestTask(int requestCode, String requestPath, Map<String, Object> params, boolean showLoading) {
            this.requestCode = requestCode;
            this.requestPath = requestPath;
            this.params = params;
            this.showLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            if (showLoading) {
                LoadingDialog.show(BaseActivity.this);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Runs on a worker thread; the returned string is handed to onPostExecute on the main
            // thread.
            return sendRequest(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String sendRequest(Void... voids) {
            return HttpUtil.postJson(requestPath, params, BaseActivity.this);
        }

        protected void handleResult(String s) {
            handleResponse(s, requestCode);
            // Dismissed after handleResponse whatever the outcome, and even when showLoading kept
            // the dialog from being shown.
            LoadingDialog.dismiss();
        }
    }

    /**
     * Follows the same flow as MapRequestTask, but params go through HttpUtil.getJson instead of
     * postJson.
     */
    public class SecureRequestTask extends AsyncTask<Void, Void, String> {
        private int requestCode;
        private String requestPath;
        private Map<String, Object> params;
        private boolean showLoading = true;

        public SecureRequestTask(int requestCode, String requestPath, Map<String, Object> params) {
            this.requestCode = requestCode;
            this.requestPath = requestPath;
            this.params = params;
        }

        public SecureRequestTask(int requestCode, String requestPath, Map<String, Object> params, boolean showLoading) {
            this.requestCode = requestCode;
            this.requestPath = requestPath;
            this.params = params;
            this.showLoading = showLoading;
        }

        @Override
        protected void onPreExecute() {
            if (showLoading) {
                LoadingDialog.show(BaseActivity.this);
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            return sendRequest(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String sendRequest(Void... voids) {
            return HttpUtil.getJson(requestPath, params, BaseActivity.this);
        }

        protected void handleResult(String s) {
            handleResponse(s, requestCode);
            LoadingDialog.dismiss();
        }
    }

    /**
     * Sends a prepared string body through HttpUtil.uploadFile with HttpUtil.charset. It has no
     * showLoading option, so the loading dialog is always shown.
     */
    public class StringRequestTask extends AsyncTask<Void, Void, String> {
        private int requestCode;
        private String requestPath;
        private String requestBody;

        public StringRequestTask(int requestCode, String requestPath, String requestBody) {
            this.requestCode = requestCode;
            this.requestPath = requestPath;
            this.requestBody = requestBody;
        }

        @Override
        protected void onPreExecute() {
            LoadingDialog.show(BaseActivity.this);
        }

        @Override
        protected String doInBackground(Void... voids) {
            return sendRequest(voids);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        protected String sendRequest(Void... voids) {
            return HttpUtil.uploadFile(requestPath, requestBody, HttpUtil.charset, BaseActivity.this);
        }

        protected void handleResult(String s) {
            handleResponse(s, requestCode);
            LoadingDialog.dismiss();
        }
    }
}
