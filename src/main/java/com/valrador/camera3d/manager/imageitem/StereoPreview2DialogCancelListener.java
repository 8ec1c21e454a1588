/*
 * Dismisses the delete confirmation dialog when the user cancels, leaving the media list and
 * current position unchanged; the stored activity is not used.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.widget.ConfirmDialog;

class StereoPreview2DialogCancelListener implements ConfirmDialog.CancelListener {
    final ConfirmDialog dialog;
    final StereoPreview2Activity activity;

    StereoPreview2DialogCancelListener(StereoPreview2Activity activity, ConfirmDialog confirmDialog) {
        this.activity = activity;
        this.dialog = confirmDialog;
    }

    @Override
    public void onCancel() {
        this.dialog.dismiss();
    }
}
