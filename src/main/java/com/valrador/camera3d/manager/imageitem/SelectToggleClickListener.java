/*
 * Toggles the activity's select mode from its select button. It clears any existing selection
 * before leaving the mode, switches the button text, and shows or hides the selection panel. On
 * entering the mode, it disables upload for stereo albums or the base buttons otherwise.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;

import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.uo.vn.vrcamera.R;

class SelectToggleClickListener implements View.OnClickListener {

    final ImageItemActivity activity;

    SelectToggleClickListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        // Clearing happens only when leaving the mode with something selected, so the shared count
        // restarts from zero.
        if (activity.selectMode && BitmapUtil.count > 0) {
            activity.clearSelection();
        }
        activity.selectMode = !activity.selectMode;

        // The bottom bar and selection panel may be absent, so each is null-checked before use.
        if (activity.bottomBar != null) {
            activity.bottomBar.setSelectMode(activity.selectMode);
        }

        if (activity.selectMode) {
            activity.selectButton.setText(R.string.cancel);
            if (activity.selectionPanel != null) {

                activity.selectionPanel.setVisibility(View.VISIBLE);
            }
            // Leaving select mode does not re-enable these buttons here.
            if (activity.isStereoAlbum) {
                if (activity.bottomBar != null) {
                    activity.bottomBar.setUploadEnabled(false, false);
                }
            } else {
                if (activity.bottomBar != null) {
                    activity.bottomBar.setBaseButtonsEnabled(false);
                }
            }
        } else {
            activity.selectButton.setText(R.string.select);

            if (activity.selectionPanel != null) {

                activity.selectionPanel.setVisibility(View.INVISIBLE);
            }

        }
    }

}
