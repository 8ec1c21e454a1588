// Stand-in for the Umeng social share SDK, which can't be had here: the share targets the app's
// share helper names (WEIXIN_FAVORITE is the one its result listener compares by name).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, SINA, QQ, QZONE
}
