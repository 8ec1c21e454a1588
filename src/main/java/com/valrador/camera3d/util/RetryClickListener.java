/*
 * Retry button listener: it ignores clicks that the owner throttles, and otherwise clears the
 * owner's showing flag and sends an empty message with what 1 to the given handler.
 */
package com.valrador.camera3d.util;

import android.os.Handler;
import android.view.View;

/**
 * 如果网络连接失败，点击可以重新载入页面
 * 
 */
class RetryClickListener implements View.OnClickListener {

	final NetworkRetryView owner;
	final Handler handler;

	RetryClickListener(NetworkRetryView owner, Handler handler) {
		this.owner = owner;
		this.handler = handler;
	}

	public void onClick(View v) {
		if (!owner.isClickThrottled()) {
			owner.showing = false;
			this.handler.sendEmptyMessage(1);
		}
	}
}
