// Stand-in for the Umeng social share SDK, which can't be had here: the entry point whose
// onActivityResult hands a platform app's reply back to a pending share. No share ever opens a
// platform app here, so there is no reply to hand on.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private UMShareAPI() {
	}

	public static UMShareAPI get(Context context) {
		// New instance each call, unlike Umeng's shared one.
		return new UMShareAPI();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
