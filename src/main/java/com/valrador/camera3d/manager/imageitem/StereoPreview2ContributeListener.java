/*
 * Handles a successful contribute request: the untyped Volley response is cast to JSONObject and
 * logged, then the loading dialog is hidden and a success toast is shown.
 */
package com.valrador.camera3d.manager.imageitem;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.uo.vn.vrcamera.R;

import org.json.JSONObject;

class StereoPreview2ContributeListener implements Response.Listener {
    final StereoPreview2Activity activity;

    StereoPreview2ContributeListener(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object obj) {
        // The cast assumes the request feeding this listener yields JSONObject responses; any
        // other type throws ClassCastException.
        handleContributeResponse((JSONObject) obj);
    }

    public void handleContributeResponse(JSONObject response) {
        Log.e("StereoPreview2Activity", "uploadContent  response = " + response);
        LoadingDialog.hideLoading();
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity.getApplicationContext(), R.string.recommend_succ, 1).show();
    }
}
