/*
 * Cancel callback for the delete confirmation opened from the preview menu; it only dismisses the
 * dialog and changes nothing else.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.widget.ConfirmDialog;

class StereoDialogCancel implements ConfirmDialog.CancelListener {
    final MenuItemClickListener outer;
    final ConfirmDialog dialog;

    StereoDialogCancel(MenuItemClickListener outer, ConfirmDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    public void onCancel() {
        this.dialog.dismiss();
    }
}
