package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.manager.uploadfail.UploadFailDialog;
import com.valrador.uo.vn.vrcamera.R;

/**
 * Runnable that shows the upload-success message in a new UploadFailDialog with a null callback.
 */
class StereoPreviewShowUploadSuccessDialogRunnable implements Runnable {
    final StereoPreviewActivity activity;

    StereoPreviewShowUploadSuccessDialogRunnable(StereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        UploadFailDialog progressDialog = new UploadFailDialog(this.activity, R.style.MyDialog, null);
        progressDialog.show();
        progressDialog.setMessage(R.string.upload_success);
    }
}
