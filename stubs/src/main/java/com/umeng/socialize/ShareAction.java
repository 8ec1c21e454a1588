// Stand-in for the Umeng social share SDK, which can't be had here: a share service with no
// platform behind it. The content set on it goes nowhere: share() reports to the callback that
// nothing was shared (onError); it opens no network connection and no other app.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withTitle(String title) {
		// Drops the title, unlike Umeng's ShareAction, which keeps it to share.
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		return this;
	}

	public void share() {
		if (callback != null) {
			callback.onError(platform, new UnsupportedOperationException(
					"no share service for " + platform + " on this host"));
		}
	}
}
