/*
 * This runnable dismisses the shared loading dialog and clears the cloud preview's loading flag;
 * it undoes ShowCloudPreviewLoadingTask.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.widget.LoadingDialog;

class HideCloudPreviewLoadingTask implements Runnable {

    final CloudPreviewActivity activity;

    HideCloudPreviewLoadingTask(CloudPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LoadingDialog.dismiss();
        activity.loading = false;
    }
}
