/*
 * Opens PreViewActivity on the sibling photos once SiblingsLoadTask reports them, starting at the
 * index of the given file within that list.
 */
package com.valrador.camera3d.camera;

import android.content.Intent;

import com.valrador.camera3d.manager.album.SiblingsLoadTask;
import com.valrador.camera3d.manager.imageitem.PreViewActivity;
import com.valrador.camera3d.model.StereoImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photos beside the 2D photo are loaded: they open in the 2D preview at that photo.
 */
class AlbumInsertCallback implements SiblingsLoadTask.SiblingsLoadListener {
    final PhotoFragment fragment;
    final File file;

    AlbumInsertCallback(PhotoFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onItemsLoaded(List<StereoImageItem> items, int position) {
        // A null list, or a fragment no longer attached to an activity, ends here, since the
        // intent needs the activity as its context.
        if (items == null || fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), PreViewActivity.class);
        // The list is copied into an ArrayList, which is Serializable, so it can travel as an
        // extra.
        intent.putExtra("imagelist", new ArrayList<StereoImageItem>(items));
        intent.putExtra("position", fragment.indexOfFileInList(file, items));
        intent.putExtra("album", true);
        fragment.startActivity(intent);
    }
}
