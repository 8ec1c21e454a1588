/*
 * Handles the OK button of UploadFailDialog: if the dialog is showing it dismisses it, then calls
 * the confirm callback when one was given.
 */
package com.valrador.camera3d.manager.uploadfail;

import android.view.View;

class OkClickListener implements View.OnClickListener {
    final UploadFailDialog dialog;

    OkClickListener(UploadFailDialog dialog) {
        this.dialog = dialog;

    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            dialog.dismiss();
            if (dialog.listener != null) {
                dialog.listener.onConfirm();
            }
        }
    }
}
