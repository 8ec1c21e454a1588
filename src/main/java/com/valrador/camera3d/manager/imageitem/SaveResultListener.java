/*
 * Receives the result of saving the current image, either as a path or as a Uri. Both overloads
 * dismiss the loading dialog and show a toast saying the image was saved to the local album.
 */
package com.valrador.camera3d.manager.imageitem;

import android.net.Uri;
import android.widget.Toast;

import com.valrador.camera3d.widget.LoadingDialog;

class SaveResultListener implements jp.co.cyberagent.android.gpuimage.a_2.d {
    final StereoPreview2Activity activity;

    SaveResultListener(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    public void a(String path) {
        LoadingDialog.dismiss();
        if (this.activity.currentBitmap != null) {
        }
        Toast.makeText(this.activity, "图片已保存到本地相册!", Toast.LENGTH_SHORT).show();
    }

    public void a(Uri uri) {
        LoadingDialog.dismiss();
        if (this.activity.currentBitmap != null) {
        }
        Toast.makeText(this.activity, "图片已保存到本地相册!", Toast.LENGTH_SHORT).show();
    }
}
