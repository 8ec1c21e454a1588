/*
 * Popup click handler for Weixin circle. If Weixin is installed it shares and closes the popup;
 * otherwise it shows a short toast and the popup, which is not cancelable, stays open.
 */
package com.valrador.camera3d.util;

import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;

class WeixinCircleClickListener implements View.OnClickListener {
	final ShareHelper host;
	WeixinCircleClickListener(ShareHelper hs){
		host = hs;
	}
	@Override
	public void onClick(View v) {
		SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN_CIRCLE;
		if (host.isWeixinInstalled()) {
			host.shareTo(platform);
			host.dismissSharePopup();
		} else {
			Toast
					.makeText(host.activity, "没有安装微信", Toast.LENGTH_SHORT)
					.show();
		}
	}
}
