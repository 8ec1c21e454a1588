/*
 * Dialog button handler that just dismisses the dialog it was clicked in, whichever button it is
 * attached to; SetingActivity uses it for its join-failure notice.
 */
package com.valrador.camera3d.settings;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    private final SetingActivity activity;

    DismissDialogListener(SetingActivity activity){
        this.activity =activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
