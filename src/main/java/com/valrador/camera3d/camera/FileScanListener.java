package com.valrador.camera3d.camera;

import android.content.Intent;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.manager.album.LoadAllItemsTask;
import com.valrador.camera3d.manager.imageitem.StereoPreview2Activity;
import com.valrador.camera3d.manager.imageitem.StereoPreviewActivity;
import com.valrador.camera3d.model.StereoImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The 3D album is loaded: it opens in the 3D preview at the photo. A 3D phone shows it in 3D;
 * other phones get the side-by-side preview.
 */
class FileScanListener implements LoadAllItemsTask.AllItemsLoadListener {
    final S3dPhotoFragment fragment;
    final File file;

    FileScanListener(S3dPhotoFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void onItemsLoaded(List<StereoImageItem> items, int position) {
        // With no items or a detached fragment nothing opens, because an Intent needs an attached
        // activity.
        if (items == null || fragment.getActivity() == null) {
            return;
        }
        Class<?> preview = Cam3dApp.getInstance().is3dPhone() ? StereoPreviewActivity.class
                : StereoPreview2Activity.class;
        Intent intent = new Intent(fragment.getActivity(), preview);
        // Copied into an ArrayList so the extra goes in as a Serializable, whatever List type the
        // loader returned.
        intent.putExtra("imagelist", new ArrayList<StereoImageItem>(items));
        // The index of the saved file within the loaded list, looked up by the fragment.
        intent.putExtra("position", fragment.findImageIndex(file, items));
        fragment.startActivity(intent);
    }
}
