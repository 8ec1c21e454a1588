/*
 * Click handler that opens ImageAlbumActivity with two string extras, ActivityInfo and
 * ActivityAlbumType, and then closes the item page.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Intent;
import android.view.View;

import com.valrador.camera3d.manager.album.ImageAlbumActivity;

class OpenAlbumClickListener implements View.OnClickListener {

    final ImageItemActivity activity;

    OpenAlbumClickListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ImageAlbumActivity.class);
        intent.putExtra("ActivityInfo", "vr_activity");
        intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
        activity.startActivity(intent);
        // closePage runs after startActivity, so the album screen has already been requested when
        // this page goes away.
        activity.closePage();
    }
}
