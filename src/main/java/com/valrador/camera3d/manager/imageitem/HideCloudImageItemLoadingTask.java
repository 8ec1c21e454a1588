/*
 * This runnable dismisses the shared loading dialog and clears the cloud item page's flag that
 * records it as shown; it undoes ShowCloudImageItemLoadingTask.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.widget.LoadingDialog;

class HideCloudImageItemLoadingTask implements Runnable {

    final CloudImageItemActivity activity;

    HideCloudImageItemLoadingTask(CloudImageItemActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        LoadingDialog.dismiss();
        activity.loadingShown = false;
    }
}
