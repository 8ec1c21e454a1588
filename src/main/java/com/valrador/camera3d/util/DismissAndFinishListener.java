/*
 * Dialog button listener that dismisses the dialog and then finishes the captured activity,
 * whichever button was pressed.
 */
package com.valrador.camera3d.util;

import android.app.Activity;
import android.content.DialogInterface;

final class DismissAndFinishListener implements DialogInterface.OnClickListener {
    final Activity activity;

    DismissAndFinishListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
        activity.finish();
    }
}
