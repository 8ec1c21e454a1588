/*
 * Click handler that closes the banner activity it was built with, whichever view was clicked.
 */
package com.valrador.camera3d;

import android.view.View;

class BannerClickListener implements View.OnClickListener {
    final BannerActivity activity;

    BannerClickListener(BannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
