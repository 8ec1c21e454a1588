/*
 * Forwards a tap on the smile dialog's once-more button to its handler as message 4, only while
 * the dialog is showing.
 */
package com.valrador.camera3d.camera.ui;

import android.view.View;

class SmileOnceMoreListener implements View.OnClickListener {
    final SmileDialog dialog;

    SmileOnceMoreListener(SmileDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.isShowing())
            dialog.handler.sendEmptyMessage(4);
    }
}
