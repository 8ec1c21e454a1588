/*
 * Drives the select and delete button. Outside selection mode a tap enters it, showing the cancel
 * area, hiding the select area and redrawing the grid with markers. Inside it, a tap with nothing
 * chosen leaves selection mode. Otherwise the tap opens a confirmation dialog whose confirm
 * callback starts the delete.
 */
package com.valrador.camera3d.manager.album;

import android.view.View;
import android.widget.Toast;

import com.valrador.camera3d.widget.ConfirmDialog;
import com.valrador.uo.vn.vrcamera.R;

class SelectModeClickListener implements View.OnClickListener{
    final ImageAlbumActivity activity;

    SelectModeClickListener(final ImageAlbumActivity activity) {
        this.activity = activity;
        
    }
    
    @Override
    public void onClick(View v) {
        if (activity.selectionMode) {
            if (activity.currentPath == null) {
                activity.selectText.setText(R.string.select);
                activity.selectionMode = false;
                activity.albumAdapter.notifyDataSetChanged();
                return;
            }
            // An empty stereo entry cannot be deleted: a toast appears and the choice is cleared,
            // but selection mode stays on.
            if (activity.currentPath.equals(activity.stereoTag)) {
                if (activity.stereoItems.size() == 0) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.stereo_file_null), Toast.LENGTH_SHORT).show();
                    activity.currentPath = null;
                    return;
                }
            }
            
            ConfirmDialog dialog = new ConfirmDialog(activity.context);
            dialog.show(new CancelDeleteListener(this, dialog), new DeleteConfirmListener(this, dialog));
        }else {
            activity.selectionMode = true;
            activity.cancelArea.setVisibility(View.VISIBLE);
            activity.cancelButton.setVisibility(View.GONE);
            activity.albumAdapter.notifyDataSetChanged();
            activity.selectArea.setVisibility(View.GONE);
        }
    }
}
