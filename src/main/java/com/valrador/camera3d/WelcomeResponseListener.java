/*
 * Handles the ad server's reply. On success, it loads the returned page URL into the welcome
 * WebView and sets webLoaded; otherwise, it shows the server's message as a toast.
 */
package com.valrador.camera3d;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class WelcomeResponseListener implements Response.Listener<JSONObject> {
    final WelcomeActivity activity;

    WelcomeResponseListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleAdResponse(response);
    }

    public void handleAdResponse(JSONObject resp) {
        Log.e("BaseServerActivity", "response - " + resp.toString());

        JSONObject dataObj = null;

        try {
            int err = 0;
            String errMsg = "";
            // A missing err field throws JSONException, caught below, so nothing is loaded or
            // shown.
            err = resp.getInt("err");
            errMsg = resp.optString("msg");
            if (err == 0) {
                dataObj = resp.getJSONObject("data");
                // A missing data object makes getJSONObject throw, which also ends in the catch.
                if (dataObj != null) {
                    String url = dataObj.optString("url");
                    // An empty or missing url leaves webLoaded false, so JumpRunnable moves
                    // straight on.
                    if (!TextUtils.isEmpty(url)) {
                        activity.webLoaded = true;
                        activity.webView.loadUrl(url);
                    }
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
