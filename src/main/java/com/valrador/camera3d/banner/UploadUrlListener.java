/*
 * Success callback for the upload URL request. It copies the "data" string of the response into
 * the activity's placeholder and then calls startUploadThread. If "data" is missing, the
 * JSONException is printed, no upload starts and placeholder keeps its old value. The URL is
 * logged again after the try block whether or not the copy succeeded.
 */
package com.valrador.camera3d.banner;

import android.util.Log;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

class UploadUrlListener implements Response.Listener<JSONObject> {

	final ContributeActivity activity;

	UploadUrlListener(ContributeActivity activity) {
		this.activity = activity;
	}

	public void onResponse(JSONObject jsonObject) {
		this.storeUploadUrl(jsonObject);
	}

	public void storeUploadUrl(JSONObject jsonObject) {
		try {
			this.activity.placeholder = jsonObject.getString("data");
			Log.e(this.activity.logTag, "getUploadUrl = " + this.activity.placeholder);
			// This call comes after the assignment, so the new URL is already in placeholder when
			// the upload starts.
			activity.startUploadThread();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(this.activity.logTag, "getUploadUrl = " + this.activity.placeholder);
		return;
	}
}
