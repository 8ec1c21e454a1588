/*
 * Dialog button handler that finishes the verify-code activity whichever button is pressed, since
 * it ignores which.
 */
package com.valrador.loginsdk.activity;

import android.content.DialogInterface;

class RegisterDialogFinishListener implements DialogInterface.OnClickListener {
    final RegisterVerifyCodeActivity activity;

    RegisterDialogFinishListener(RegisterVerifyCodeActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }

}
