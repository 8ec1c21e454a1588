/*
 * Dialog button listener that finishes the captured activity without dismissing the dialog itself,
 * whichever button was pressed.
 */
package com.valrador.camera3d.util;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    final Activity activity;

    FinishActivityListener(Activity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int i) {
        activity.finish();
    }
}
