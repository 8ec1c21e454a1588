/*
 * Tap handler for one cell of ImageItemAdapter2, created anew each time the cell is bound. It
 * checks three cases in a fixed order. It toggles selection when the cloud page is in edit mode,
 * opens an editor when the adapter's mode names one, and otherwise opens a preview at the tapped
 * position.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Intent;
import android.view.View;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.photoeditor.DynamicPhotosActivity;
import com.valrador.camera3d.photoeditor.PhotoEditorActivity;
import com.valrador.camera3d.manager.thrift.StereoImageItem;
import com.valrador.camera3d.util.BitmapUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片详情列表页，图片列表条目的单击事件监听
 */
class ImageItemClickListener2 implements View.OnClickListener {

    final ImageItemAdapter2 adapter;
    final StereoImageItem item;
    final int position;
    final ImageItemAdapter2.ViewHolder holder;

    ImageItemClickListener2(ImageItemAdapter2 adapter, StereoImageItem item, int position, ImageItemAdapter2.ViewHolder holder) {

        this.adapter = adapter;
        this.item = item;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // 编辑模式
        if (adapter.isSelectMode()) {
            // Returning here keeps a tap in edit mode from also opening a screen.
            adapter.toggleSelection(position, item, holder);
            return;
        }

        if(null != adapter.mode){
            // Mode matching is exact and case-sensitive; any other non-null mode falls through to
            // browsing.
            if(adapter.mode.equals("SpecialEffect")
                || adapter.mode.equals("PhotoBeauty")){
                // PhotoBeauty keeps the PhotoEditorActivity intent, while SpecialEffect replaces
                // it with DynamicPhotosActivity; both receive the image's local path under
                // PIC_PATH.
                Intent intent = new Intent(adapter.activity,
                        PhotoEditorActivity.class);
                if(adapter.mode.equals("SpecialEffect")){
                    intent = new Intent(adapter.activity,
                            DynamicPhotosActivity.class);
                }

                intent.putExtra("PIC_PATH",item.imagePath);
                adapter.activity.startActivity(intent);
                return;
            }
        }

        // 浏览模式
        Intent intent;
        if (adapter.cloudMode) {
            // On cloud albums, the app-wide 3D-phone check picks the stereo preview, and other
            // phones get the flat cloud preview; both receive only the position, and the flat
            // preview looks images up in CloudImageItemActivity.cloudImages by that index.
            if (Cam3dApp.getInstance().is3dPhone()) {
                intent = new Intent(adapter.activity, CloudStereoPreviewActivity.class);
            } else {
                intent = new Intent(adapter.activity, CloudPreviewActivity.class);
            }
            intent.putExtra("curSelect", position);
        } else {
            intent = new Intent(adapter.activity, PreViewActivity.class);
            // The intent carries no list; the adapter's items go through the static
            // BitmapUtil.tasks instead, so the backing list must be an ArrayList or the cast
            // throws ClassCastException.
            intent.putExtra("imagelist", (Serializable) null);
            BitmapUtil.tasks = (ArrayList<StereoImageItem>) adapter.items;
            intent.putExtra("position", position);
            intent.putExtra("album", true);
            // The item's selection state, an album flag and the album name travel with the
            // position.
            intent.putExtra("selected", item.selected);
            intent.putExtra("albume_name", adapter.albumName);
        }
        adapter.activity.startActivity(intent);
    }
}
