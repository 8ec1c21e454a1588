/*
 * Confirm callback for deleting the current item in PreViewActivity. It deletes the item, removes
 * it from mediaList, clamps currentPosition, refreshes the pager, and closes the activity once the
 * list is empty.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.widget.ConfirmDialog;

class PreViewDialogConfirm implements ConfirmDialog.ConfirmCallback {
    final PreViewActivity activity;
    final ConfirmDialog dialog;

    PreViewDialogConfirm(PreViewActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onConfirm() {
        // The item is deleted before it is removed from the list, while currentPosition still
        // points at it.
        this.activity.deleteItem((StereoImageItem) this.activity.mediaList.get(this.activity.currentPosition));
        if (this.activity.mediaList != null && this.activity.mediaList.size() >= 1) {
            // After removing the last page the position steps back, so it stays inside the list.
            this.activity.mediaList.remove(this.activity.currentPosition);
            // For example, 3 items at position 2 leave a size of 2 after removal, so the position
            // becomes min(2, 1) = 1; with an empty list, max(0, -1) keeps it at 0.
            this.activity.currentPosition = Math.max(0, Math.min(this.activity.currentPosition, this.activity.mediaList.size() - 1));
            this.dialog.dismiss();
            this.activity.pagerAdapter.notifyDataSetChanged();
            if (this.activity.mediaList.size() == 0) {
                this.activity.finish();
            }
        }
    }
}
