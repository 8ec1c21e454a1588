package com.valrador.camera3d.manager.imageitem;

import android.view.View;

import com.valrador.camera3d.manager.album.GalleryBottomBar;
import com.valrador.uo.vn.vrcamera.R;

/**
 * Resets the album page out of edit mode when the bottom bar enters or cancels editing.
 */
class AlbumEditModeListener implements GalleryBottomBar.BottomBarListener {

    final ImageItemActivity activity;

    AlbumEditModeListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEnterEditMode() {

        // Selection is cleared first so the reset UI shows no leftover selection.
        activity.clearSelection();
        activity.selectButton.setText(R.string.select);
        activity.selectButton.setVisibility(View.VISIBLE);
        // Despite the callback's name, editing is switched off here.
        activity.editMode = false;

        if (activity.bottomBar != null) {
            activity.bottomBar.setEditing(false);
        }

        if (activity.editPanel != null) {
            activity.editPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onEditModeChanged() {
        // do nothing
    }

    @Override
    public void onEditModeCancelled() {

        activity.selectButton.setText(R.string.select);
        activity.selectButton.setVisibility(View.VISIBLE);
        activity.editMode = false;
        if (activity.bottomBar != null) {
            activity.bottomBar.setEditing(false);
        }

        // On cancel the list is refreshed instead of clearing selection.
        activity.refreshList();
    }
}
