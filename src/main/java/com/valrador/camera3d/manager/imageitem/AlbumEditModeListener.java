package com.valrador.camera3d.manager.imageitem;

import android.view.View;

import com.valrador.camera3d.manager.album.GalleryBottomBar;
import com.valrador.uo.vn.vrcamera.R;

/**
 * Resets the album page out of edit mode when the bottom bar has deleted or uploaded the selection.
 */
class AlbumEditModeListener implements GalleryBottomBar.BottomBarListener {

    final ImageItemActivity activity;

    AlbumEditModeListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeleted() {

        // Selection is cleared first so the reset UI shows no leftover selection.
        activity.clearSelection();
        activity.selectButton.setText(R.string.select);
        activity.selectButton.setVisibility(View.VISIBLE);
        // The delete is done, so editing is switched off.
        activity.editMode = false;

        if (activity.bottomBar != null) {
            activity.bottomBar.setSelectMode(false);
        }

        if (activity.editPanel != null) {
            activity.editPanel.setVisibility(View.INVISIBLE);
        }
        // The deleted files leave the grid.
        activity.refreshList();
    }

    @Override
    public void onShared() {
        // do nothing
    }

    @Override
    public void onUploadFinished() {

        activity.selectButton.setText(R.string.select);
        activity.selectButton.setVisibility(View.VISIBLE);
        activity.editMode = false;
        if (activity.bottomBar != null) {
            activity.bottomBar.setSelectMode(false);
        }

        // After an upload the list is refreshed instead of clearing selection.
        activity.refreshList();
    }
}
