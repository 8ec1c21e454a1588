/*
 * Click handler for the cancel button of the dialog from ConfirmDialog.showWithTitle: it swaps the
 * button's background drawable, then forwards the click to the caller's CancelListener.
 */
package com.valrador.camera3d.widget;

import android.view.View;

import com.valrador.uo.vn.vrcamera.R;

class CancelClickListener implements View.OnClickListener {

    final ConfirmDialog owner;
    final ConfirmDialog.CancelListener cancelListener;

    CancelClickListener(ConfirmDialog owner,ConfirmDialog.CancelListener cancelListener) {
        this.owner = owner;
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(View view) {
        // switch the cancel button background
        view.setBackgroundResource(R.drawable.ic_save_cancel);
        // The listener may be null. The click then only changes the background, because nothing
        // here dismisses the dialog.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
