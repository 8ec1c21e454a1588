/*
 * Relays the confirm action of the upload-failure dialog to the image-item activity, which
 * finishes, closing the screen once the user acknowledges the failure.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.manager.uploadfail.UploadFailDialog;

class CloudImageItemFinishListener implements UploadFailDialog.Callback {

    final CloudImageItemActivity activity;

    CloudImageItemFinishListener(CloudImageItemActivity cloudImageItemActivity) {

        this.activity = cloudImageItemActivity;
    }

    @Override
    public void onConfirm() {
        this.activity.finish();
    }
}
