/*
 * Cancel callback for the delete confirmation in PreViewActivity; it only dismisses the dialog and
 * leaves the media list and position untouched.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.widget.ConfirmDialog;

class PreViewDialogCancel implements ConfirmDialog.CancelListener {
    final PreViewActivity activity;
    final ConfirmDialog dialog;

    PreViewDialogCancel(PreViewActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onCancel() {
        dialog.dismiss();
    }
}
