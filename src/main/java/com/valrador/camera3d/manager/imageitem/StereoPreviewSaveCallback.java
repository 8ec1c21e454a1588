/*
 * Implements the callback interface d from the gpuimage package; both overloads of a, one taking a
 * file path and one a Uri, hide the loading dialog and show a short toast saying the image was
 * saved to the local album.
 */
package com.valrador.camera3d.manager.imageitem;

import android.net.Uri;
import android.widget.Toast;

import com.valrador.camera3d.widget.LoadingDialog;

class StereoPreviewSaveCallback implements jp.co.cyberagent.android.gpuimage.a_2.d {
    final StereoPreviewActivity activity;

    StereoPreviewSaveCallback(StereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String filePath) {
        LoadingDialog.hideLoading();
        if (this.activity.currentBitmap != null) {
        }
        Toast.makeText(this.activity, "图片已保存到本地相册!", 0).show();
    }

    @Override
    public void a(Uri uri) {
        LoadingDialog.hideLoading();
        if (this.activity.currentBitmap != null) {
        }
        Toast.makeText(this.activity, "图片已保存到本地相册!", 0).show();
    }
}
