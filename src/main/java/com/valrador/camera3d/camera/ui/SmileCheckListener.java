/*
 * When the smile dialog's check button is tapped while the dialog is showing, posts message 3 to
 * its handler with the dialog's data map as the message object, handing the caller back the map it
 * supplied.
 */
package com.valrador.camera3d.camera.ui;

import android.os.Message;
import android.view.View;

class SmileCheckListener implements View.OnClickListener {
    final SmileDialog dialog;

    SmileCheckListener(SmileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing()) {
            Message msg = new Message();
            msg.obj = dialog.data;
            msg.what = 3;
            dialog.handler.sendMessage(msg);
        }

    }
}
