package com.valrador.camera3d.camera;

import android.content.DialogInterface;

/**
 * The user closed the "phone turned too far" hint: it is not shown again for this pair.
 */
class AdjustCancelListener implements DialogInterface.OnCancelListener {
    final S3dPhotoFragment fragment;

    AdjustCancelListener(S3dPhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // onCancel fires on back or a tap outside, not when the dialog is dismissed in code.
        fragment.adjustDismissed = true;
    }
}
