/*
 * Dismisses the loading dialog and clears UploadManager's loadingShown flag; hideLoading posts it
 * to the main thread.
 */
package com.valrador.camera3d.manager.thrift;

import com.valrador.camera3d.widget.LoadingDialog;

class DismissLoadingTask implements Runnable {

    final UploadManager owner;

    DismissLoadingTask(UploadManager owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LoadingDialog.dismiss();
        owner.loadingShown = false;
    }
}
