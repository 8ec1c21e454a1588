/*
 * Handler for the contribute screen, bound to the looper of the thread that creates it; it acts
 * only on message 4.
 */
package com.valrador.camera3d.banner;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.valrador.camera3d.widget.LoadingDialog;

@SuppressLint("HandlerLeak") class ContributeHandler extends Handler {

	final ContributeActivity activity;

	ContributeHandler(ContributeActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 4:
			LoadingDialog.dismiss();
			// UploadPictureTask tags its request with logTag, so this also cancels a pending
			// picture upload.
			this.activity.requestQueue.cancelAll(activity.logTag);
			break;
		}
	}
}
