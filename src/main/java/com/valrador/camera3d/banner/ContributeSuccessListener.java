/*
 * Volley success callback that dismisses the loading dialog, shows a long recommend_succ toast and
 * closes the contribute screen.
 */
package com.valrador.camera3d.banner;

import android.widget.Toast;

import com.android.volley.Response;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.uo.vn.vrcamera.R;

import org.json.JSONObject;

class ContributeSuccessListener implements Response.Listener<JSONObject> {

	final ContributeActivity activity;

	ContributeSuccessListener(ContributeActivity activity) {
		this.activity = activity;
	}

	public void onResponse(JSONObject response) {
		this.handleSubmitSuccess(response);
	}

	/**
	 * The response body is never read, so any JSON that parses counts as a successful submission.
	 */
	public void handleSubmitSuccess(JSONObject response) {
		LoadingDialog.dismiss();
		Toast.makeText(activity.getApplicationContext(),
				R.string.recommend_succ, Toast.LENGTH_LONG).show();
		this.activity.finish();
	}
}
