/*
 * Decides whether the album bottom bar offers upload, passing along whether the album is a stereo
 * one.
 */
package com.valrador.camera3d.manager.imageitem;

class AlbumSelectedCountListener implements ImageItemAdapter.OnSelectionCountListener {

    final ImageItemActivity activity;

    AlbumSelectedCountListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(int count) {

        if (activity.bottomBar == null) {
            return;
        }

        // Upload is enabled only while edit mode is on and at least one item is selected; zero
        // selections or leaving edit mode disable it and clear the stereo flag.
        if (activity.editMode && count > 0) {
            activity.bottomBar.setUploadEnabled(true, activity.isStereoAlbum);
        } else {
            activity.bottomBar.setUploadEnabled(false, false);
        }
    }
}
