/*
 * Routes a tap on the view it is attached to into ImageItemActivity.exitPage(), so leaving the
 * page goes through one place.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ImageItemActivity activity;

    BackClickListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.exitPage();
    }
}
