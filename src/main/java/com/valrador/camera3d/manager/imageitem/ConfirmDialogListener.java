/*
 * Handles the confirm button of a ConfirmDialog. It dismisses the dialog first and then leaves the
 * page through ImageItemActivity.exitPage().
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.widget.ConfirmDialog;

class ConfirmDialogListener implements ConfirmDialog.ConfirmCallback {
    final ImageItemActivity activity;
    final ConfirmDialog dialog;
 
    ConfirmDialogListener(ImageItemActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        dialog.dismiss();
        activity.exitPage();
    }
}
