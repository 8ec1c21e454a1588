// Stand-in for the Umeng social share SDK, which can't be had here: the screen the WeChat app
// returns to after a share. No share reaches WeChat here, so it only closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
