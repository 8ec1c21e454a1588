/*
 * Share callback that logs each outcome through the Umeng log and shows a short toast on the
 * helper's activity naming the platform, with separate messages for success, failure and
 * cancellation.
 */
package com.valrador.camera3d.util;

import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;

class ShareResultListener implements UMShareListener {
	final ShareHelper host;

	ShareResultListener(ShareHelper hs) {
		host = hs;
	}

	@Override
	public void onResult(SHARE_MEDIA platform) {
		Log.d("UMShareListener", "onResult "+"platform"+platform);

		// A Weixin favorite also arrives through onResult; it is recognised by the enum constant's
		// name and gets its own message instead of the general success text.
		if(platform.name().equals("WEIXIN_FAVORITE")){
			Toast.makeText(host.activity,platform + " 收藏成功啦",Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(host.activity,platform + " 分享成功啦",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		Log.d("UMShareListener", "onError "+"platform"+platform);
		Toast.makeText(host.activity,platform + " 分享失败啦",Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		Log.d("UMShareListener", "onCancel "+"platform"+platform);
		Toast.makeText(host.activity,platform + " 分享取消了",Toast.LENGTH_SHORT).show();
	}
}
