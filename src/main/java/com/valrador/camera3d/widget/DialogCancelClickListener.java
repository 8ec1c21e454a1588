/*
 * Cancel-button handler used by ConfirmDialog.show: it changes the pressed button's background,
 * then calls the caller's CancelListener when one is set.
 */
package com.valrador.camera3d.widget;

import android.view.View;

import com.valrador.uo.vn.vrcamera.R;

class DialogCancelClickListener implements View.OnClickListener {

    final ConfirmDialog owner;
    final ConfirmDialog.CancelListener cancelListener;

    DialogCancelClickListener(ConfirmDialog owner,ConfirmDialog.CancelListener cancelListener) {
        this.owner = owner;
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(View view) {
        // switch the cancel button background
        view.setBackgroundResource(R.drawable.ic_save_cancel);
        // With a null listener the click only changes the background; the dialog stays open.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
