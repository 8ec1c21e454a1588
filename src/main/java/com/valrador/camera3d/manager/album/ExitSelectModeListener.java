/*
 * Leaves selection mode when tapped: it clears the chosen path and restores the select label. It
 * then redraws the grid so the markers go away and swaps the cancel area back for the normal
 * cancel button.
 */
package com.valrador.camera3d.manager.album;

import android.view.View;

import com.valrador.uo.vn.vrcamera.R;

class ExitSelectModeListener implements View.OnClickListener{
    final ImageAlbumActivity activity;
    
    ExitSelectModeListener(final ImageAlbumActivity activity) {
        this.activity = activity;
        
    }
    
    @Override
    public void onClick(View v) {
        // Outside selection mode the tap does nothing, so repeated taps change nothing.
        if (activity.selectionMode) {
            activity.selectionMode = false;
            activity.currentPath = null;
            activity.selectText.setText(R.string.select);
            activity.albumAdapter.notifyDataSetChanged();
            activity.cancelArea.setVisibility(View.GONE);
            activity.cancelButton.setVisibility(View.VISIBLE);
            activity.selectArea.setVisibility(View.VISIBLE);
        }
    }
}
