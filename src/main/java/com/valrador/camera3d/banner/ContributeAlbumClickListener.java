/*
 * Opens the image item screen flagged to start in the 3D album with "recommend_detail" as its
 * activity info, then closes the contribute screen.
 */
package com.valrador.camera3d.banner;

import android.content.Intent;
import android.view.View;

import com.valrador.camera3d.manager.imageitem.ImageItemActivity;

class ContributeAlbumClickListener implements View.OnClickListener {

	final ContributeActivity activity;

	ContributeAlbumClickListener(ContributeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(activity, ImageItemActivity.class);
		intent.putExtra("ActivityInfo", "recommend_detail");
		intent.putExtra("start_in_3d_album", true);
		activity.startActivity(intent);
		// Finishing after the start removes the contribute screen from the back stack.
		activity.finish();
	}
}
