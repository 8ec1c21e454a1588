/*
 * Handles the cancel button of a ConfirmDialog by dismissing that dialog and doing nothing else.
 * The activity is stored, but the cancel path does not touch it.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.widget.ConfirmDialog;

class CancelDialogListener implements ConfirmDialog.CancelListener {
    final ImageItemActivity activity;
    final ConfirmDialog dialog;

    CancelDialogListener(ImageItemActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
