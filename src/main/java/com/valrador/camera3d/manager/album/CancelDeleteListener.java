/*
 * Cancel callback for the delete confirmation dialog: it only dismisses the dialog, so the
 * selection and selection mode stay as they were.
 */
package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.widget.ConfirmDialog;

class CancelDeleteListener implements ConfirmDialog.CancelListener {
    final SelectModeClickListener owner;
    final ConfirmDialog dialog;
    
    CancelDeleteListener(final SelectModeClickListener owner, final ConfirmDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }
    
    @Override
    public void onCancel() {
        dialog.dismiss();
    }
}
