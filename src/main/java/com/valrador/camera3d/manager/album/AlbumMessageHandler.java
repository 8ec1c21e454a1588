/*
 * Runs when the stereo scan reports completion with message code 0, which LoadDataRunnable sends.
 * It gives the adapter either a one-element stereo album list or null, then refreshes the first
 * grid cell. Nothing changes while albumAdapter is null.
 */
package com.valrador.camera3d.manager.album;

import android.os.Handler;
import android.os.Message;

import com.valrador.camera3d.model.AlbumGroup;

import java.util.ArrayList;
import java.util.List;

class AlbumMessageHandler extends Handler {
    final ImageAlbumActivity activity;

    AlbumMessageHandler(final ImageAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        // stereo media scan finished
        case 0:
            if ((activity.stereoItems != null) && (activity.stereoItems.size() != 0) && (activity.albumAdapter != null)) {
                List<AlbumGroup> stereoAlbums = new ArrayList<AlbumGroup>();
                AlbumGroup stereoAlbum = new AlbumGroup();
                stereoAlbum.cover = "stereoImages";
                // The stereo group's selectedIndex is set to the current number of album files,
                // placing it after them.
                stereoAlbum.selectedIndex = activity.albumFiles.size();
                stereoAlbum.items = activity.stereoItems;
                stereoAlbums.add(stereoAlbum);
                activity.albumAdapter.setStereoAlbums(stereoAlbums);
                activity.updateFirstItemView();
            } else if (((activity.stereoItems == null) || (activity.stereoItems.size() == 0)) && (activity.albumAdapter != null)) {
                activity.albumAdapter.setStereoAlbums(null);
                activity.updateFirstItemView();
            }
            break;
        }
    }

}
