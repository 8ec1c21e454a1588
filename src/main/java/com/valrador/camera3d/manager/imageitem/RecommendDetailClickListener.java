/*
 * Click handler that opens the album picker with ActivityInfo set to "recommend_detail", the value
 * ImageItemClickListener tests on the adapter. It also sets the album-type string, then leaves
 * through goBack.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Intent;
import android.view.View;

import com.valrador.camera3d.manager.album.ImageAlbumActivity;

class RecommendDetailClickListener implements View.OnClickListener {

    final ImageItemActivity activity;

    RecommendDetailClickListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView) {
        Intent intent = new Intent(activity, ImageAlbumActivity.class);
        intent.putExtra("ActivityInfo", "recommend_detail");
        intent.putExtra("ActivityAlbumType", "start_2d_3d_album");
        activity.startActivity(intent);
        activity.goBack();

    }

}
