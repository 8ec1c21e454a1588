/*
 * Volley error callback that shows a long connect_network_fail toast on the application context;
 * unlike ContributeSubmitErrorListener it leaves the loading dialog open.
 */
package com.valrador.camera3d.banner;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.uo.vn.vrcamera.R;

class ContributeErrorListener implements Response.ErrorListener {

	final ContributeActivity activity;

	ContributeErrorListener(ContributeActivity activity) {
		this.activity = activity;
	}

	public void onErrorResponse(VolleyError volleyError) {
		ToastUtils.makeText(activity.getApplicationContext(),
				R.string.connect_network_fail, Toast.LENGTH_LONG).show();
	}
}
