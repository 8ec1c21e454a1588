/*
 * Keeps the signed-in session in static fields and preferences, and after each token check either
 * reports to the app's Handler or opens LoginActivity. init must run first: it loads token and
 * userInfo and stores the Handler and Context that the other methods read. It then starts a
 * TokenTask against the check URL or opens the login screen. The task signals msgTaskStart,
 * fetches through HttpUtil.getJson in the background, signals msgTaskFinish and passes the body to
 * handleLoginResponse, which saves fresh credentials on success. The Context must be an Activity,
 * since it is cast to one to start the login screen.
 */
package com.valrador.loginsdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.valrador.loginsdk.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    public static final String extraKey = "ConnectBox";
    public static String userInfo;
    public static String token;
    public static Handler handler;
    public static Context context;
    /**
     * checkToken clears and refills this one map, and TokenTask holds a reference to the same map.
     */
    public static Map<String, Object> params = new HashMap<String, Object>();

    public static void init(Context mcontext, Handler myhandler) {
        userInfo = PrefsUtil.getString(mcontext, Constants.userInfoKey);
        token = PrefsUtil.getString(mcontext, Constants.tokenKey);
        handler = myhandler;
        context = mcontext;
        // Both stored values must exist to try the saved token; if either is missing, the login
        // screen opens with extraKey as an extra.
        if (userInfo != null && token != null) {
            checkToken(token);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.putExtra(extraKey, extraKey);
            ((Activity) context).startActivity(intent);
        }
    }

    public static void checkToken(String token) {
        params.clear();
        params.put(Constants.tokenKey, token);
        new TokenTask(context, HttpUtil.checkUrl(), params).execute();
    }

    public static void handleLoginResponse(String response) {

        try {
            if (response != null) {
                JSONObject json = new JSONObject(response);
                // errMsg is read before code is tested, so even a success reply without "errMsg"
                // throws JSONException and is reported as msgNoData.
                int code = json.getInt("rtn");
                String errMsg = json.getString("errMsg");
                if (code == Constants.codeSuccess) {
                    // Credentials are saved before the Handler is told of success, so its receiver
                    // finds the new token already stored.
                    saveLoginInfo(response);
                    Message message = new Message();
                    message.what = code;
                    message.obj = response;
                    handler.sendMessage(message);
                } else if (code == Constants.codeLoginExpired
                        && (errMsg.contains("user check fail, cache value : ")
                        || errMsg.contains("user login time expired loginToken null.") || errMsg
                        .contains("user login time expired userLoginEntity null."))) {
                    // A 400 whose errMsg matches none of the three expiry texts goes to the
                    // Handler like any other error.
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    intent.putExtra(extraKey, extraKey);
                    ((Activity) context).startActivity(intent);
                } else {
                    Message message = new Message();
                    message.what = code;
                    message.obj = errMsg;
                    handler.sendMessage(message);
                }
            } else {
                handler.sendEmptyMessage(Constants.msgNoData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(Constants.msgNoData);
        }
    }

    /**
     * The old entries are removed before parsing. If the reply lacks either field, the
     * JSONException skips both writes and the preferences end up without the pair.
     */
    private static void saveLoginInfo(String response) {
        try {
            JSONObject json = new JSONObject(response);
            PrefsUtil.remove(context, Constants.tokenKey);
            PrefsUtil.remove(context, Constants.userInfoKey);
            token = json.getString(Constants.tokenKey);
            userInfo = json.getString(Constants.userInfoKey);
            PrefsUtil.putString(context, Constants.tokenKey, token);
            PrefsUtil.putString(context, Constants.userInfoKey, userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True whenever a userInfo string is stored; the token is neither required here nor checked
     * with the server.
     */
    public static boolean isLoggedIn(Context context) {
        String userInfo = PrefsUtil.getString(context, Constants.userInfoKey);
        return userInfo != null;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, so the Handler messages and any
     * startActivity from handleLoginResponse happen there; only the HTTP call runs in the
     * background.
     */
    public static class TokenTask extends AsyncTask<Void, Void, String> {
        private String url;
        private Context context;
        private Map<String, Object> params;

        public TokenTask(Context context, String url, Map<String, Object> params) {
            this.url = url;
            this.context = context;
            this.params = params;
        }

        @Override
        protected void onPreExecute() {
            handler.sendEmptyMessage(Constants.msgTaskStart);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            return HttpUtil.getJson(url, params, context);
        }

        @Override
        protected void onPostExecute(String result) {
            handler.sendEmptyMessage(Constants.msgTaskFinish);
            handleLoginResponse(result);
        }
    }
}
