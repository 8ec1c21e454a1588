/*
 * Builds the result dialog on the main thread for UploadManager.showResult when that is called
 * from another thread. The flag picks the success or failure message, and confirming reaches the
 * listener through ResultDialogCallback.
 */
package com.valrador.camera3d.manager.thrift;

import com.valrador.camera3d.manager.uploadfail.UploadFailDialog;
import com.valrador.uo.vn.vrcamera.R;

class ShowResultTask implements Runnable {

    final UploadManager owner;
    final boolean success;

    ShowResultTask(UploadManager owner, boolean success) {
        this.owner = owner;
        this.success = success;
    }

    @Override
    public void run() {
        UploadFailDialog dialog = new UploadFailDialog(owner.context, R.style.MyDialog, new ResultDialogCallback(this));
        dialog.show();
        if (success) {
            dialog.setMessage(R.string.upload_success);
        } else {
            dialog.setMessage(R.string.update_failed);
        }
    }
}
