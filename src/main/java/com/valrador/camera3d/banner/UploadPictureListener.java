/*
 * Success callback for the picture upload: it logs the raw response string and passes it unchanged
 * to the activity's uploadImageInfo.
 */
package com.valrador.camera3d.banner;

import android.util.Log;

import com.android.volley.Response;

class UploadPictureListener implements Response.Listener<String> {

	final UploadPictureTask task;

	UploadPictureListener(UploadPictureTask task) {
		this.task = task;
	}

	public void onResponse(String response) {
		this.handleUploadResponse(response);
	}

	public void handleUploadResponse(String response) {
		Log.e(this.task.activity.logTag, "uploadPicture response : " + response);
		this.task.activity.uploadImageInfo(response);
	}
}
