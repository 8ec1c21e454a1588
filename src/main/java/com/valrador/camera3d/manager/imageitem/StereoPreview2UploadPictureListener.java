/*
 * Success listener for the picture upload: the response, cast to String, is logged and handed to
 * the activity's postUploadInfo, which continues the upload flow.
 */
package com.valrador.camera3d.manager.imageitem;

import android.util.Log;

import com.android.volley.Response;

class StereoPreview2UploadPictureListener implements Response.Listener {
    final StereoPreview2UploadPictureRunnable uploadRunnable;

    StereoPreview2UploadPictureListener(StereoPreview2UploadPictureRunnable stereoPreview2UploadPictureRunnable) {
        this.uploadRunnable = stereoPreview2UploadPictureRunnable;
    }

    @Override
    public void onResponse(Object response) {
        // The cast relies on the upload request delivering String responses; any other type throws
        // ClassCastException.
        handleUploadResponse((String) response);
    }

    public void handleUploadResponse(String response) {
        Log.e("StereoPreview2Activity", "uploadPicture response : " + response);
        this.uploadRunnable.activity.postUploadInfo(response);
    }
}
