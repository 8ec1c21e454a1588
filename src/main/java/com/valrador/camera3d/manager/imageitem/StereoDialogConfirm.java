/*
 * Confirm callback for deleting the current image in StereoPreview2Activity. It deletes the media
 * and drops it from imageList, then either schedules the activity to close or loads the
 * neighbouring image.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.widget.ConfirmDialog;

class StereoDialogConfirm implements ConfirmDialog.ConfirmCallback {
    final MenuItemClickListener outer;
    final ConfirmDialog dialog;

    StereoDialogConfirm(MenuItemClickListener outer, ConfirmDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    public void onConfirm() {
        this.outer.activity.deleteMedia(this.outer.activity.imageList.get(this.outer.activity.position));
        this.outer.activity.imageList.remove(this.outer.activity.position);
        // With nothing left, message 2 makes PreviewHandler finish the activity half a second
        // later.
        if (this.outer.activity.imageList.size() == 0) {
            this.dialog.dismiss();
            this.outer.activity.uiHandler.sendEmptyMessageDelayed(2, 500L);
        } else {
            // Deleting the last entry steps back: 3 images at position 2 leave a size of 2, so
            // position becomes 1. Otherwise the next image moves into the same position.
            if (this.outer.activity.position == this.outer.activity.imageList.size()) {
                this.outer.activity.position--;
            }
            this.dialog.dismiss();
            this.outer.activity.loadMedia(this.outer.activity.imageList.get(this.outer.activity.position));
        }
    }
}
