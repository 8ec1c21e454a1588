/*
 * When the user confirms, deletes the currently shown media, then either closes the screen if the
 * list is empty or shows a neighbouring item.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.widget.ConfirmDialog;

class StereoPreview2DialogConfirmListener implements ConfirmDialog.ConfirmCallback {
    final ConfirmDialog dialog;
    final StereoPreview2Activity activity;

    StereoPreview2DialogConfirmListener(StereoPreview2Activity activity, ConfirmDialog confirmDialog) {
        this.activity = activity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onConfirm() {
        this.activity.deleteMedia((StereoImageItem) this.activity.imageList.get(this.activity.position));
        // The media is deleted before its list entry is removed, so both steps use the same
        // position.
        this.activity.imageList.remove(this.activity.position);
        if (this.activity.imageList.size() == 0) {
            this.dialog.dismiss();
            this.activity.finish();
            return;
        }
        // Removing the last entry leaves position equal to size, so it steps back; e.g. 3 items at
        // position 2 become 2 items at position 1. Otherwise the next item slides into the same
        // index.
        if (this.activity.position == this.activity.imageList.size()) {
            StereoPreview2Activity stereoPreview2Activity = this.activity;
            stereoPreview2Activity.position--;
        }
        this.dialog.dismiss();
        this.activity.loadMedia((StereoImageItem) this.activity.imageList.get(this.activity.position));
    }
}
