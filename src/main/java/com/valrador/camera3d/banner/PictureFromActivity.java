/*
 * Offers two sources for a contribution picture and opens the matching picker with ActivityInfo
 * set to recommend_detail, which BaseActivity reads into activityInfo. The back area and the 2D
 * and 3D items share one click handler.
 */
package com.valrador.camera3d.banner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.manager.album.ImageAlbumActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.widget.BackView;
import com.valrador.uo.vn.vrcamera.R;

/**
 * Chooses where the picture of a contribution comes from: the 2D albums or the 3D folder. The
 * picker then opens the contribute screen.
 */
public class PictureFromActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.banner_picture_from);

		((BackView) findViewById(R.id.back_area)).setOnClickListener(this);
		findViewById(R.id.time_2d).setOnClickListener(this);
		findViewById(R.id.time_3d).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.time_2d:
			intent = new Intent(this, ImageAlbumActivity.class);
			intent.putExtra("ActivityInfo", "recommend_detail");
			intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
			startActivity(intent);
			break;
		case R.id.time_3d:
			intent = new Intent(this, ImageItemActivity.class);
			intent.putExtra("ActivityInfo", "recommend_detail");
			// The 3D picker is told by a boolean extra to start in the 3D album, in place of the
			// ActivityAlbumType string the 2D picker gets.
			intent.putExtra("start_in_3d_album", true);
			startActivity(intent);
			break;
		default:
			break;
		}
		// Every click ends by finishing this screen, the back area included through the default
		// branch, so back from the picker skips it.
		finish();
	}
}
