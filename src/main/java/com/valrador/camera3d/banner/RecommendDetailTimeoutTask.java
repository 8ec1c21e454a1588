/*
 * Timeout watcher for the detail page: it blocks its thread for HttpUtil.TIMEOUT milliseconds,
 * then, if the client still reports loading, logs a timeout and sends message 2 to the activity's
 * handler.
 */
package com.valrador.camera3d.banner;

import android.util.Log;

import com.valrador.camera3d.util.HttpUtil;

class RecommendDetailTimeoutTask implements Runnable {
	final RecommendDetailActivity.DetailWebViewClient timeoutState;

	RecommendDetailTimeoutTask(
			RecommendDetailActivity.DetailWebViewClient client) {
		this.timeoutState = client;
	}

	public void run() {
		try {
			Thread.sleep(HttpUtil.TIMEOUT.intValue());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (this.timeoutState.loading) {
			Log.e("BaseActivity", "time out ---");
			this.timeoutState.activity.handler.sendEmptyMessage(2);
		}
	}
}
