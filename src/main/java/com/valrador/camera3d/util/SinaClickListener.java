/*
 * Popup click handler that shares to Sina through the helper and then dismisses the popup, with no
 * installed-app check.
 */
package com.valrador.camera3d.util;

import android.view.View;

import com.umeng.socialize.bean.SHARE_MEDIA;

class SinaClickListener implements View.OnClickListener {
	final ShareHelper host;
	SinaClickListener(ShareHelper hs){
		host = hs;
	}
	@Override
	public void onClick(View v) {
		SHARE_MEDIA platform = SHARE_MEDIA.SINA;
		host.shareTo(platform);
		host.dismissSharePopup();
	}
}
