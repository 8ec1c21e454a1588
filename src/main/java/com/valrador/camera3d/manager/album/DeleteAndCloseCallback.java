/*
 * Confirm handler for a ConfirmDialog: it creates the given GalleryBottomBar's inner DeleteTask,
 * calls execute on it, and then dismisses the dialog.
 */
package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.widget.ConfirmDialog;

class DeleteAndCloseCallback implements ConfirmDialog.ConfirmCallback {
    final GalleryBottomBar manager;
    final ConfirmDialog dialog;

    DeleteAndCloseCallback(GalleryBottomBar manager, ConfirmDialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        manager.new DeleteTask().execute();
        dialog.dismiss();
    }
}
