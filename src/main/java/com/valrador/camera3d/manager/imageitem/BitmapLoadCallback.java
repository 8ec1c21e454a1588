/*
 * Handles the result of loading a bitmap for StereoPreview2Activity: it closes the loading dialog,
 * then either reports the failure with a toast or stores a copy of the bitmap, shows it and asks
 * the activity's UI handler to refresh the controls.
 */
package com.valrador.camera3d.manager.imageitem;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.valrador.camera3d.widget.LoadingDialog;

class BitmapLoadCallback implements StereoPreview2Activity.LoadBitmapTask.Callback {
    final StereoPreview2Activity activity;

    BitmapLoadCallback(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    public void onBitmapReady(Bitmap bitmap) {
        LoadingDialog.dismiss();
        // A null bitmap means the load failed; remote images get a toast that also asks the user
        // to check the network.
        if (bitmap == null) {
            if (this.activity.isRemote) {
                Toast.makeText(this.activity, "图片加载失败, 请检查网络是否正常！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity, "图片加载失败！", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (this.activity.isRecommendFolder) {
                this.activity.uploaderText.setText(this.activity.imageList.get(this.activity.position).name + "   上传");
            }
            this.activity.currentBitmap = null;
            // The stored copy is what the share menu passes on; message 1 then makes
            // PreviewHandler update the play and upload buttons.
            this.activity.currentBitmap = bitmap.copy(bitmap.getConfig(), false);
            this.activity.showBitmap(bitmap);
            this.activity.uiHandler.sendEmptyMessage(1);
        }
    }
}
