/*
 * OK-button handler used by ConfirmDialog.show: it sets the ok drawable as the button background,
 * then calls the ConfirmCallback if it is not null, without dismissing the dialog.
 */
package com.valrador.camera3d.widget;

import android.view.View;

import com.valrador.uo.vn.vrcamera.R;

class DialogOkClickListener implements View.OnClickListener {

    final ConfirmDialog owner;
    final ConfirmDialog.ConfirmCallback confirmListener;

    DialogOkClickListener(ConfirmDialog owner,ConfirmDialog.ConfirmCallback confirmListener) {
        this.owner = owner;
        this.confirmListener = confirmListener;
    }

    public void onClick(View view) {
        view.setBackgroundResource(R.drawable.ic_save_ok);
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }
}
