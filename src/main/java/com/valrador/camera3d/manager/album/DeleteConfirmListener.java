/*
 * Confirm callback for deletion that starts the activity's DeleteTask, an inner class of
 * ImageAlbumActivity built with owner.activity.new, then dismisses the dialog.
 */
package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.widget.ConfirmDialog;

class DeleteConfirmListener implements ConfirmDialog.ConfirmCallback {
    final SelectModeClickListener owner;
    final ConfirmDialog dialog;
    
    DeleteConfirmListener(final SelectModeClickListener owner, final ConfirmDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
    
    @Override
    public void onConfirm() {
        owner.activity.new DeleteTask().execute();
        dialog.dismiss();
    }
}
