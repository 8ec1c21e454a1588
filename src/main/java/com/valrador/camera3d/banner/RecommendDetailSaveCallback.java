/*
 * Implements a_2.d for the recommend detail screen: the String overload shows a long toast of
 * save_succ formatted with the path, and the Uri overload does nothing.
 */
package com.valrador.camera3d.banner;

import android.net.Uri;
import android.widget.Toast;

import com.valrador.uo.vn.vrcamera.R;

class RecommendDetailSaveCallback implements jp.co.cyberagent.android.gpuimage.a_2.d {

	final RecommendDetailActivity activity;

	RecommendDetailSaveCallback(RecommendDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(String path) {
		Toast.makeText(activity.getApplicationContext(),
				String.format(activity.getResources().getString(R.string.save_succ), path),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public void a(Uri uri) {
		
	}
}
