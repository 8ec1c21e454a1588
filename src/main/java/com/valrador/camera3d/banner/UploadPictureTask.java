/*
 * Builds and queues the multipart upload of the chosen image. It posts to the URL held in
 * placeholder, which UploadUrlListener sets, and attaches the file at recommendUrl as the "file"
 * part. The request is tagged with logTag so that ContributeHandler can cancel it. Success goes to
 * UploadPictureListener and failure goes to UploadPictureErrorListener.
 */
package com.valrador.camera3d.banner;

import android.graphics.BitmapFactory;

import java.io.File;

class UploadPictureTask implements Runnable {

	final ContributeActivity activity;

	UploadPictureTask(ContributeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// build switch: case 3 redirects the upload to a local test server
		switch (1) {
		default:
			break;
		case 3:
			activity.placeholder = this.activity.placeholder.replace(
					"upload.test-server.example", "192.168.20.123");
			break;
		}
		UploadRequest uploadPictureRequest = new UploadRequest(
				this.activity.placeholder,
				new UploadPictureListener(this),
				new UploadPictureErrorListener(this));
		MultipartBody multipartBody = uploadPictureRequest.getMultipart();
		BitmapFactory.decodeFile(this.activity.recommendUrl);
		// Parts must be added before the request is queued, since UploadRequest serialises the
		// multipart only when Volley asks for the body.
		multipartBody
				.addFilePart("file", new File(this.activity.recommendUrl));
		uploadPictureRequest.setTag(this.activity.logTag);
		activity.requestQueue.add(uploadPictureRequest);
	}
}
