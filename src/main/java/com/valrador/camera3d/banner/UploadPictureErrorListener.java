/*
 * Error callback for the upload queued by UploadPictureTask: shows a long connect_network_fail
 * toast on the task's activity and dismisses the loading dialog, so uploadImageInfo is never
 * reached.
 */
package com.valrador.camera3d.banner;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.valrador.camera3d.widget.LoadingDialog;
import com.valrador.loginsdk.widget.ToastUtils;
import com.valrador.uo.vn.vrcamera.R;

class UploadPictureErrorListener implements Response.ErrorListener {

	final UploadPictureTask task;

	UploadPictureErrorListener(UploadPictureTask task) {
		this.task = task;
	}

	public void onErrorResponse(VolleyError volleyError) {
		ToastUtils.makeText(task.activity.getApplicationContext(),
				R.string.connect_network_fail, Toast.LENGTH_LONG).show();
		LoadingDialog.dismiss();
	}
}
