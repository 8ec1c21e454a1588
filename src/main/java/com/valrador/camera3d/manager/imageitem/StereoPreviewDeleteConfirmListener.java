/*
 * Confirms a deletion started from the preview menu: deletes the current item, removes it from the
 * list, and then either schedules the activity to finish or loads the item now at the adjusted
 * position. It reaches the activity through the menu listener.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.widget.ConfirmDialog;

class StereoPreviewDeleteConfirmListener implements ConfirmDialog.ConfirmCallback {
    final ConfirmDialog dialog;
    final StereoPreviewMenuItemClickListener menuListener;

    StereoPreviewDeleteConfirmListener(StereoPreviewMenuItemClickListener stereoPreviewMenuItemClickListener, ConfirmDialog confirmDialog) {
        this.menuListener = stereoPreviewMenuItemClickListener;
        this.dialog = confirmDialog;
    }

    @Override
    public void onConfirm() {
        this.menuListener.activity.deleteItem((StereoImageItem) this.menuListener.activity.images.get(this.menuListener.activity.position));
        this.menuListener.activity.images.remove(this.menuListener.activity.position);
        if (this.menuListener.activity.images.size() == 0) {
            this.dialog.dismiss();
            // Message 2 makes the preview handler finish the activity, after a 500 ms delay.
            this.menuListener.activity.mainHandler.sendEmptyMessageDelayed(2, 500L);
            return;
        }
        // Removing the last entry leaves position equal to size, so it steps back one; e.g. 4
        // items at position 3 become 3 items at position 2.
        if (this.menuListener.activity.position == this.menuListener.activity.images.size()) {
            this.menuListener.activity.position--;
        }
        this.dialog.dismiss();
        this.menuListener.activity.loadImage((StereoImageItem) this.menuListener.activity.images.get(this.menuListener.activity.position));
    }
}
