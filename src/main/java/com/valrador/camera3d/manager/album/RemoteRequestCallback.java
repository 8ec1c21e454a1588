package com.valrador.camera3d.manager.album;

import com.valrador.camera3d.manager.thrift.UploadManager;
import com.valrador.camera3d.widget.ConfirmDialog;

/**
 * Confirm handler that starts an upload with the bar's context and listener, then dismisses the
 * dialog.
 */
class RemoteRequestCallback implements ConfirmDialog.ConfirmCallback {
    final GalleryBottomBar manager;
    final ConfirmDialog dialog;

    RemoteRequestCallback(GalleryBottomBar manager, ConfirmDialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public void onConfirm() {
        new UploadManager(manager.context, manager.listener).startUpload();
        dialog.dismiss();
    }
}
