/*
 * Confirm callback that dismisses its dialog first and then closes the album screen through
 * finishAfterScan.
 */
package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.widget.ConfirmDialog;

class ConfirmListener implements ConfirmDialog.ConfirmCallback {
    final ImageAlbumActivity activity;
    final ConfirmDialog dialog;
    
    ConfirmListener(final ImageAlbumActivity activity, final ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onConfirm() {
        dialog.dismiss();
        activity.finishAfterScan();
    }
}
