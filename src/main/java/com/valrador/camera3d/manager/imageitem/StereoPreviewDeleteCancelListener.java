/*
 * Dismisses the delete confirmation dialog opened from the preview menu when the user cancels,
 * leaving the image list and position unchanged.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.widget.ConfirmDialog;

class StereoPreviewDeleteCancelListener implements ConfirmDialog.CancelListener {
    final StereoPreviewMenuItemClickListener menuListener;
    final ConfirmDialog dialog;

    StereoPreviewDeleteCancelListener(StereoPreviewMenuItemClickListener stereoPreviewMenuItemClickListener, ConfirmDialog confirmDialog) {
        this.menuListener = stereoPreviewMenuItemClickListener;
        this.dialog = confirmDialog;
    }

    @Override
    public void onCancel() {
        this.dialog.dismiss();
    }
}
