package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.manager.uploadfail.UploadFailDialog;
import com.valrador.uo.vn.vrcamera.R;

/**
 * Runnable that shows the upload-failed message in a new UploadFailDialog with a null callback;
 * showUploadFailed posts it when called off the main thread.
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
        progressDialog.setMessage(R.string.upload_failed);
    }
}
