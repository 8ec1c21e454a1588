/*
 * Handles keys for UploadFailDialog. Back closes the dialog and fires the same onConfirm callback
 * as OK, and it is consumed even when the dialog isn't showing; any other key passes through.
 */
package com.valrador.camera3d.manager.uploadfail;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final UploadFailDialog dialog;

    BackKeyListener(UploadFailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog2, int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (dialog.isShowing()) {
                dialog.dismiss();
                if (dialog.listener != null) {
                    dialog.listener.onConfirm();
                }
            }
            ret = true;
        }
        return ret;
    }
}
