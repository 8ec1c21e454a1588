/*
 * Finishes the weekly list activity when its back area is clicked.
 */
package com.valrador.camera3d.banner;

import android.view.View;

class PictureWeeklyBackListener implements View.OnClickListener {

    final PictureWeeklyActivity activity;

    PictureWeeklyBackListener(PictureWeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
