// Stand-in for the Umeng social share SDK, which can't be had here: the screen the Weibo app
// returns to after a share. No share reaches Weibo here, so it only closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
