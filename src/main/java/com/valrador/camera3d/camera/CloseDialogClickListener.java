package com.valrador.camera3d.camera;

import android.content.DialogInterface;

/**
 * Closes the dialog; the camera stays ready for the next shot.
 */
class CloseDialogClickListener implements DialogInterface.OnClickListener {
    final PhotoFragment fragment;

    CloseDialogClickListener(PhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only dismisses the dialog; which button was pressed makes no difference.
        dialog.dismiss();
    }
}
