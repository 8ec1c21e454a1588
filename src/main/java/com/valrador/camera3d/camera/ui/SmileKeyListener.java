/*
 * Turns a back key press on the smile dialog into message 4, the same message as the once-more
 * button, and consumes the key; other keys return false.
 */
package com.valrador.camera3d.camera.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SmileKeyListener implements DialogInterface.OnKeyListener {
    final SmileDialog dialog;

    SmileKeyListener(SmileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            b = true;
            // Uses the stored SmileDialog field, not the DialogInterface parameter of the same
            // name.
            this.dialog.handler.sendEmptyMessage(4);
        }
        return b;
    }
}
