/*
 * Cancel listener that dismisses its ConfirmDialog and does nothing else; the GalleryBottomBar
 * reference is kept but not read.
 */
package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.widget.ConfirmDialog;

class DialogDismissCallback implements ConfirmDialog.CancelListener {

    final GalleryBottomBar manager;
    final ConfirmDialog dialog;

    DialogDismissCallback(GalleryBottomBar manager, ConfirmDialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
