/*
 * Forwards a tap on the move-mobile dialog's no-warn button to its handler as message 7, only
 * while the dialog is showing.
 */
package com.valrador.camera3d.camera.ui;

import android.view.View;

class MoveMobileNoWarnListener implements View.OnClickListener {
    final MoveMobileDialog dialog;

    MoveMobileNoWarnListener(MoveMobileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing())
            dialog.handler.sendEmptyMessage(7);

    }

}
