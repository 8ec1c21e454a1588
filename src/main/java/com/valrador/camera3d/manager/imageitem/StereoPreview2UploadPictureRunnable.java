/*
 * Builds and queues the multipart picture upload. It targets the URL held in currentFileName,
 * attaches the current item's image file as the part named file, and tags the request with the
 * activity name so the queue can cancel it by tag. Success and failure go to the upload picture
 * listeners, which receive this runnable.
 */
package com.valrador.camera3d.manager.imageitem;

import java.io.File;

import com.valrador.camera3d.banner.UploadRequest;
import com.valrador.camera3d.model.StereoImageItem;

class StereoPreview2UploadPictureRunnable implements Runnable {
    final StereoPreview2Activity activity;

    StereoPreview2UploadPictureRunnable(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The server selector is fixed at 1, so the host rewrite for selector 3 is skipped.
        switch (1) {
            case 3:
                StereoPreview2Activity stereoPreview2Activity = this.activity;
                stereoPreview2Activity.currentFileName = stereoPreview2Activity.currentFileName.replace("upload-store.example", "192.168.20.123");
                break;
        }
        // currentFileName must already hold the upload URL stored by the upload-URL listener
        // before this runs.
        UploadRequest mUploadRequest = new UploadRequest(this.activity.currentFileName, new StereoPreview2UploadPictureListener(this), new StereoPreview2UploadPictureErrorListener(this));
        mUploadRequest.getMultipart().addFilePart("file", new File(((StereoImageItem) this.activity.imageList.get(this.activity.position)).imagePath));
        mUploadRequest.setTag("StereoPreview2Activity");
        // Adding to the queue sends the request asynchronously; the listeners are called back
        // later.
        this.activity.requestQueue.add(mUploadRequest);
    }
}
