/*
 * Click handler that drops the whole selection by emptying the shared path map in BitmapUtil and
 * zeroing its shared counter, then leaves through the activity's goBack.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;

import com.valrador.camera3d.util.BitmapUtil;

class ClearSelectionClickListener implements View.OnClickListener {

    final ImageItemActivity activity;

    ClearSelectionClickListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BitmapUtil.fileTypes.clear();
        BitmapUtil.count = 0;
        activity.goBack();
    }

}
