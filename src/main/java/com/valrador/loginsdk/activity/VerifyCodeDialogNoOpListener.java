/*
 * Dialog button handler for the verify-code screen that does nothing, so a press has no effect
 * beyond what the dialog itself does.
 */
package com.valrador.loginsdk.activity;

import android.content.DialogInterface;

class VerifyCodeDialogNoOpListener implements DialogInterface.OnClickListener {
    final RegisterVerifyCodeActivity activity;

    VerifyCodeDialogNoOpListener(RegisterVerifyCodeActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }

}
