/*
 * Cancel handler for a ConfirmDialog that only dismisses the dialog; onCancel never reads the
 * stored GalleryBottomBar.
 */
package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.widget.ConfirmDialog;

class DialogCloseCallback implements ConfirmDialog.CancelListener {
    final GalleryBottomBar manager;
    final ConfirmDialog dialog;

    DialogCloseCallback(GalleryBottomBar manager, ConfirmDialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
