/*
 * Forwards a tap on the move-mobile dialog's close button to that dialog's handler as message 6,
 * and only while the dialog is showing, so taps during dismissal post nothing.
 */
package com.valrador.camera3d.camera.ui;

import android.view.View;

class MoveMobileCloseListener implements View.OnClickListener {
    final MoveMobileDialog dialog;

    MoveMobileCloseListener(MoveMobileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing())
            dialog.handler.sendEmptyMessage(6);

    }
}
