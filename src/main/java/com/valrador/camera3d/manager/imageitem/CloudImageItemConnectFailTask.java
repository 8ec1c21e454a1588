/*
 * This runnable shows the cloud item page's upload-failure dialog and then sets its message to the
 * connection-failed string; the dialog is shown before the message is set.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.uo.vn.vrcamera.R;

class CloudImageItemConnectFailTask implements Runnable {

    final CloudImageItemActivity activity;

    CloudImageItemConnectFailTask(CloudImageItemActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.uploadFailDialog.show();
        activity.uploadFailDialog.setMessage(R.string.connect_failed);
    }
}
