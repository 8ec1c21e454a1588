/*
 * Receives the upload-URL response, stores its data string in the activity's currentFileName,
 * where the picture upload reads it, and then starts the background task.
 */
package com.valrador.camera3d.manager.imageitem;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class StereoPreview2UploadUrlListener implements Response.Listener {
    final StereoPreview2Activity activity;

    StereoPreview2UploadUrlListener(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Object obj) {
        handleUploadUrlResponse((JSONObject) obj);
    }

    public void handleUploadUrlResponse(JSONObject response) {
        try {
            // If data is absent, getString throws JSONException; the trace is printed and
            // startBackgroundTask is not called.
            this.activity.currentFileName = response.getString("data");
            Log.e("StereoPreview2Activity", "getUploadUrl = " + this.activity.currentFileName);
            this.activity.startBackgroundTask();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
