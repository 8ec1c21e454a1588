/*
 * Implements a_2.d for the delicate picture screen: the String overload shows a long toast of
 * save_succ formatted with the path, and the Uri overload does nothing.
 */
package com.valrador.camera3d.banner;

import android.net.Uri;
import android.widget.Toast;

import com.valrador.uo.vn.vrcamera.R;

class DelicatePictureSaveCallback implements jp.co.cyberagent.android.gpuimage.a_2.d {

	final DelicatePictureActivity activity;

	DelicatePictureSaveCallback(DelicatePictureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(String path) {
		// save_succ is used as a format string, and the path fills its placeholder.
		Toast.makeText(
				this.activity.getApplicationContext(),
				String.format(this.activity.getResources().getString(R.string.save_succ), path),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void a(Uri uri) {
		
	}
}
