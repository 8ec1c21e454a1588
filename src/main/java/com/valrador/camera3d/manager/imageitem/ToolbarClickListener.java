/*
 * Click handler that passes every toolbar click to the activity's onToolbarClick, ignoring the
 * clicked view.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {

    final ImageItemActivity activity;

    ToolbarClickListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onToolbarClick();

    }

}
