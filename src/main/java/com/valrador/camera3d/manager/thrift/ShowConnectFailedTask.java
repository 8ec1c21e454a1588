/*
 * Shows the upload failure dialog with the connect-failed message and no confirm callback;
 * UploadManager.showConnectFailed posts it to the main looper when called from another thread.
 */
package com.valrador.camera3d.manager.thrift;

import com.valrador.camera3d.manager.uploadfail.UploadFailDialog;
import com.valrador.uo.vn.vrcamera.R;

class ShowConnectFailedTask implements Runnable {

    final UploadManager owner;

    ShowConnectFailedTask(UploadManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UploadFailDialog dialog = new UploadFailDialog(owner.context, R.style.MyDialog, null);
        dialog.show();
        dialog.setMessage(R.string.connect_failed);
    }
}
