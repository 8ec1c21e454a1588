/*
 * Turns a back key press on the move-mobile dialog into message 6, the same message the close
 * button sends, and returns true so the key is consumed; other keys return false and pass through.
 */
package com.valrador.camera3d.camera.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class MoveMobileKeyListener implements DialogInterface.OnKeyListener {
    final MoveMobileDialog dialog;

    MoveMobileKeyListener(MoveMobileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            b = true;
            // this.dialog is the stored MoveMobileDialog field; the parameter of the same name is
            // only the plain DialogInterface.
            this.dialog.handler.sendEmptyMessage(6);
        }
        return b;
    }
}
