/*
 * Forwards a click on a grid cell's close icon to the adapter's OnItemCloseListener, passing the
 * cell view and the position captured when the cell was bound.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ImageGridAdapter adapter;
    final View itemView;
    final int position;

    CloseClickListener(ImageGridAdapter imageGridAdapter, View itemView, int position) {
        this.adapter = imageGridAdapter;
        this.itemView = itemView;
        this.position = position;
    }

    public void onClick(View v) {
        // The listener is read at click time, so one set later through setListener still receives
        // it; with none set the click does nothing.
        if (this.adapter.listener != null) {
            this.adapter.listener.onCloseClick(this.itemView, this.position);
        }
    }
}
