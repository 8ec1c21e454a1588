/*
 * Dialog button handler that does nothing, so a press has no effect beyond what the dialog itself
 * does.
 */
package com.valrador.loginsdk.activity;

import android.content.DialogInterface;

class RegisterDialogNoOpListener implements DialogInterface.OnClickListener {
    final RegisterActivity activity;

    RegisterDialogNoOpListener(RegisterActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    }

}
