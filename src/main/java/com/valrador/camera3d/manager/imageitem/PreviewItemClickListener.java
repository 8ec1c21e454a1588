/*
 * Click listener bound to one StereoImageItem; a tap asks PreViewActivity's SelectPageListener to
 * toggle that item's selection.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;

import com.valrador.camera3d.model.StereoImageItem;

class PreviewItemClickListener implements View.OnClickListener {
    final PreViewActivity.SelectPageListener listener;
    final StereoImageItem item;

    PreviewItemClickListener(PreViewActivity.SelectPageListener listener, StereoImageItem item) {
        this.listener = listener;
        this.item = item;
    }

    public void onClick(View v) {
        this.listener.toggleSelection(this.item);
    }
}
