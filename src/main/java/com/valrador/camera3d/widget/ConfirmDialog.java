/*
 * Shows a non-cancelable confirmation dialog with the gallery_delete_dialog layout and routes its
 * two buttons to caller callbacks. Each show method builds a new AlertDialog, shows it, swaps in
 * the custom layout, attaches one cancel and one OK listener from this package, and keeps the
 * title TextView. setTitle and dismiss act on whatever the latest show call stored. Neither button
 * closes the dialog, so callers must end it with dismiss().
 */
package com.valrador.camera3d.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valrador.uo.vn.vrcamera.R;

public class ConfirmDialog {
    public interface CancelListener {
        void onCancel();
    }
    public interface ConfirmCallback {
        void onConfirm();
    }
    private Context context;
    /**
     * Replaced on every show call, so dismiss() closes only the most recently shown dialog.
     */
    private Dialog dialog;
    private TextView titleView;
    public ConfirmDialog(Context context) {
        this.context = context;
    }
    public void showWithTitle(final CancelListener cancelListener,
            final ConfirmCallback confirmListener, int titleId) {
        dialog = new AlertDialog.Builder(context).create();
        // Back presses and outside touches cannot close it, so the dialog stays until dismiss() is
        // called.
        dialog.setCancelable(false);
        dialog.show();
        // This must come after show(), because AlertDialog installs its own content when it is
        // first shown and would replace a layout set earlier.
        dialog.getWindow().setContentView(R.layout.gallery_delete_dialog);
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(
                new CancelClickListener(ConfirmDialog.this,cancelListener));
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(
                new OkClickListener(ConfirmDialog.this,confirmListener));
        // set the title text
        titleView = (TextView) dialog.findViewById(R.id.textview_title);
        titleView.setText(titleId);
    }
    /**
     * Same as showWithTitle, except that no title is set and the Dialog-prefixed listener classes
     * are used; those act the same as the other pair.
     */
    public void show(final CancelListener cancelListener,
            final ConfirmCallback confirmListener) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setContentView(R.layout.gallery_delete_dialog);
        dialog.findViewById(R.id.dialog_cancel).setOnClickListener(
                new DialogCancelClickListener(ConfirmDialog.this,cancelListener));
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(
                new DialogOkClickListener(ConfirmDialog.this,confirmListener));
        // keep the title view for later updates
        titleView = (TextView) dialog.findViewById(R.id.textview_title);
    }
    /**
     * update the title text
     */
    public void setTitle(int titleId) {
        // Before any show call titleView is null and the new title is silently dropped.
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
