/*
 * Click handler that opens the album picker with ActivityInfo set to "movie_maker", the value
 * ImageItemClickListener tests on the adapter. It also sets the album-type string, then leaves
 * through goBack.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Intent;
import android.view.View;

import com.valrador.camera3d.manager.album.ImageAlbumActivity;

class MovieMakerClickListener implements View.OnClickListener {

    final ImageItemActivity activity;

    MovieMakerClickListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ImageAlbumActivity.class);
        intent.putExtra("ActivityInfo", "movie_maker");
        intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
        activity.startActivity(intent);
        activity.goBack();
    }

}
