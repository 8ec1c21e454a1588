/*
 * Closes the cloud album screen when its back area is clicked, by finishing the activity.
 */
package com.valrador.camera3d.vralbum;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final VRCloudAlbumActivity activity;

    BackClickListener(VRCloudAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
