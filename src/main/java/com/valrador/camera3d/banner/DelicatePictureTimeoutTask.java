/*
 * Timeout watcher: it blocks its thread for HttpUtil.TIMEOUT milliseconds, then sends message 2 if
 * the page client still reports loading.
 */
package com.valrador.camera3d.banner;

import com.valrador.camera3d.util.HttpUtil;

class DelicatePictureTimeoutTask implements Runnable {

	final DelicatePictureActivity.PageClient timeoutState;

	DelicatePictureTimeoutTask(DelicatePictureActivity.PageClient client) {
		this.timeoutState = client;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(HttpUtil.TIMEOUT.intValue());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (timeoutState.loading) {
			this.timeoutState.activity.handler.sendEmptyMessage(2);
		}
	}
}
