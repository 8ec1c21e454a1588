package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.manager.uploadfail.UploadFailDialog;
import com.valrador.uo.vn.vrcamera.R;

/**
 * Runnable that shows the upload-failed message in a new UploadFailDialog instead of the
 * activity's shared one; showUploadFailed posts it when called off the main thread.
 */
class StereoPreview2ShowUploadSuccessDialog implements Runnable {
    final StereoPreview2Activity activity;

    StereoPreview2ShowUploadSuccessDialog(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A fresh dialog is built on each run, with a null callback.
        UploadFailDialog progressDialog = new UploadFailDialog(this.activity, R.style.MyDialog, null);
        progressDialog.show();
        progressDialog.setMessage(R.string.upload_failed);
    }
}
