/*
 * Tap handler for one grid cell, created in ImageItemAdapter.getView, that picks an action from
 * adapter state in a fixed order. Select mode toggles selection. Otherwise the adapter's
 * activityInfo string chooses the photo editor, the selection bar, the contribute screen or VR
 * selection. With no matching string, stereo albums open a stereo preview and other albums open a
 * plain preview at the tapped position.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Intent;
import android.view.View;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.banner.ContributeActivity;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.photoeditor.DynamicPhotosActivity;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.vrmode.VrImageSelectionActivity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds the item, position and holder captured at bind time, so it acts on the cell as it was last
 * bound.
 */
class ImageItemClickListener implements View.OnClickListener {

    final ImageItemAdapter adapter;

    final StereoImageItem image;
    final int position;
    final ImageItemAdapter.ViewHolder holder;

    ImageItemClickListener(ImageItemAdapter adapter, StereoImageItem image, int position,
                           ImageItemAdapter.ViewHolder holder) {
        this.adapter = adapter;
        this.image = image;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (adapter.isSelectable()) {
            adapter.toggleSelection(position, image, holder);
        } else if (adapter.activityInfo != null
                && (adapter.activityInfo.equals("SpecialEffect") || adapter.activityInfo.equals("PhotoBeauty"))) {
            // Only "PhotoBeauty" reaches the editor; "SpecialEffect" falls to the else branch and
            // adds the image to the selection bar.
            if (adapter.activityInfo.equals("PhotoBeauty")) {
                Intent intent2 = new Intent(adapter.activity, PhotoEditorActivity.class);

                if (adapter.activityInfo.equals("SpecialEffect")) {
                    intent2 = new Intent(adapter.activity, DynamicPhotosActivity.class);
                }
                intent2.putExtra("PIC_PATH", image.imagePath);
                adapter.activity.startActivity(intent2);
            } else {
                // Without a selection bar the tap has no effect.
                if (adapter.selectionBar != null)
                    adapter.selectionBar.addImage(image);
            }
        } else if (adapter.activityInfo != null && adapter.activityInfo.equals("movie_maker")) {
            if (adapter.selectionBar != null)
                adapter.selectionBar.addImage(image);
        } else if (adapter.activityInfo != null && adapter.activityInfo.equals("recommend_detail")) {
            // Sends the tapped image's path under recommendUrl, then finishes this screen.
            Intent intent3 = new Intent(adapter.activity, ContributeActivity.class);
            intent3.putExtra("recommendUrl", image.imagePath);
            adapter.activity.startActivity(intent3);
            adapter.activity.finish();
        } else if (adapter.activityInfo != null && adapter.activityInfo.equals("vr_activity")) {
            Intent intent4 = new Intent(adapter.activity, VrImageSelectionActivity.class);
            // Passes the whole list plus the tapped index; the Serializable cast throws at runtime
            // if the list type does not implement it.
            intent4.putExtra("IMG_LIST", (Serializable) adapter.images);
            intent4.putExtra("IMG_INDEX", position);
            adapter.activity.startActivity(intent4);
        } else if (adapter.stereoMode) {
            Intent intent;
            // The application object chooses between the two stereo preview screens.
            if (Cam3dApp.getInstance().is3dPhone()) {
                intent = new Intent(adapter.activity, StereoPreviewActivity.class);
            } else {
                intent = new Intent(adapter.activity, StereoPreview2Activity.class);
            }
            intent.putExtra("imagelist", (Serializable) adapter.images);
            intent.putExtra("position", position);
            if (adapter.activity instanceof ImageItemActivity) {
                String title = ((ImageItemActivity) adapter.activity).getAlbumTitle();
                // A title containing the fixed marker text flags the preview as a recommended
                // folder.
                if ((title != null && title.contains("原创精选"))) {
                    intent.putExtra("isRecomendFolder", true);
                }
            }
            adapter.activity.startActivity(intent);
        } else {
            Intent intent = new Intent(adapter.activity, PreViewActivity.class);
            // The extra is explicitly null; the list travels through static BitmapUtil.items
            // instead, and that cast requires the adapter's list to be an ArrayList.
            intent.putExtra("imagelist", (Serializable) null);
            BitmapUtil.items = (ArrayList<StereoImageItem>) adapter.images;
            intent.putExtra("position", position);
            intent.putExtra("album", true);
            intent.putExtra("selected", image.selected);
            intent.putExtra("albume_name", adapter.albumName);
            adapter.activity.startActivity(intent);
        }
    }

}
