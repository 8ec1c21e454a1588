/*
 * Dispatches messages for the delicate picture screen: 1 loads the page's content URL into the web
 * view, 2 shows a network_error toast and the retry view, and 291 hides the preview layout.
 */
package com.valrador.camera3d.banner;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valrador.uo.vn.vrcamera.R;

@SuppressLint("HandlerLeak") class DelicatePictureHandler extends Handler {
	final DelicatePictureActivity activity;

	DelicatePictureHandler(DelicatePictureActivity delicatePictureActivity) {
		this.activity = delicatePictureActivity;
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 1:
			this.activity.webView.loadUrl(this.activity.pageInfo.getContentUrl());
			break;
		case 2:
			this.activity.showToast(R.string.network_error);
			this.activity.pageHelper.showRetryView(this.activity.webView,
					this.activity.getApplicationContext(),
					this.activity.handler);
			break;
		// DelicatePictureHideTask sends 291 from a Timer thread, so the view change happens here
		// on the handler's thread.
		case 291:
			this.activity.previewLayout.setVisibility(View.GONE);
			break;
		}
		return;
	}
}
