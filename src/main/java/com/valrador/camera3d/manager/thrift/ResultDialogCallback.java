/*
 * Confirm callback for the dialog that ShowResultTask shows: it tells the UploadManager's listener
 * the upload finished, and does nothing if no listener was given.
 */
package com.valrador.camera3d.manager.thrift;

import com.valrador.camera3d.manager.uploadfail.UploadFailDialog;

class ResultDialogCallback implements UploadFailDialog.Callback {

    final ShowResultTask task;

    ResultDialogCallback(ShowResultTask task) {
        this.task = task;
    }

    @Override
    public void onConfirm() {
        if (task.owner.listener != null) {
            task.owner.listener.onUploadFinished();
        }
    }
}
