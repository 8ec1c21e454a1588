/*
 * Saves the current preview image by calling the activity's savePicture on click.
 */
package com.valrador.camera3d.banner;

import android.view.View;

class SavePicClickListener implements View.OnClickListener {

    final RecommendDetailActivity activity;

    SavePicClickListener(RecommendDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.savePicture();
    }

}
