/*
 * Failure callback for the ad request. It only logs; webLoaded stays false, so the splash timer
 * started by loadAd still moves the app on.
 */
package com.valrador.camera3d;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class WelcomeErrorListener implements Response.ErrorListener {
    final WelcomeActivity activity;

    WelcomeErrorListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.e("BaseServerActivity", "onErrorResponse -- ");
    }
}
