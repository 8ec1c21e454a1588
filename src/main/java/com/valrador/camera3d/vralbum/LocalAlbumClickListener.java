/*
 * Opens the local album in ImageItemActivity on click, with the same album extras as the cloud
 * entries but no url. It does no network or count check and records no view date.
 */
package com.valrador.camera3d.vralbum;

import android.content.Intent;
import android.view.View;

import com.valrador.camera3d.manager.imageitem.ImageItemActivity;

class LocalAlbumClickListener implements View.OnClickListener {
    final VRCloudAlbumActivity activity;

    LocalAlbumClickListener(VRCloudAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ImageItemActivity.class);
        intent.putExtra("ActivityInfo", "album");
        intent.putExtra("start_in_3d_album", true);
        intent.putExtra("albume_name", "本地相册");
        activity.startActivity(intent);
    }
}
