/*
 * Cancel callback that only dismisses its dialog; the screen stays open and no activity state
 * changes.
 */
package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.widget.ConfirmDialog;

class DismissListener implements ConfirmDialog.CancelListener {
    final ImageAlbumActivity activity;
    final ConfirmDialog dialog;
    
    DismissListener(final ImageAlbumActivity activity, final ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
