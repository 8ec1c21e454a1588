// Stand-in for the Umeng social share SDK, which can't be had here: an image to share, given as
// a bitmap or as a URL/path string.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	public UMImage(Context context, Bitmap bitmap) {
	}

	public UMImage(Context context, String url) {
	}
}
