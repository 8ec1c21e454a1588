/*
 * Receives the decoded bitmap from the preview activity's image load task. A null result shows a
 * failure toast, worded by isNetworkUrl for network or local sources. Otherwise it replaces the
 * activity's full-size and screen-scaled bitmaps, displays the image and sends message 1 so the
 * handler refreshes the controls.
 */
package com.valrador.camera3d.manager.imageitem;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.valrador.camera3d.model.StereoImageItem;

class StereoPreviewImageLoadCallback implements StereoPreviewActivity.LoadImageTask.LoadCallback {
    final StereoPreviewActivity activity;

    StereoPreviewImageLoadCallback(StereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // The progress indicator is hidden first, so it clears on failure too.
        this.activity.hideProgress();
        if (bitmap == null) {
            if (this.activity.isNetworkUrl) {
                Toast.makeText(this.activity, "图片加载失败, 请检查网络是否正常！", 0).show();
            } else {
                Toast.makeText(this.activity, "图片加载失败！", 0).show();
            }
        } else {
            if (this.activity.isRecommendFolder) {
                this.activity.guideText.setText(((StereoImageItem) this.activity.images.get(this.activity.position)).name + "   上传");
            }
            // The previous bitmaps are recycled before being replaced so their pixel memory is
            // freed.
            if (this.activity.currentBitmap != null) {
                this.activity.currentBitmap.recycle();
                this.activity.currentBitmap = null;
            }
            this.activity.currentBitmap = Bitmap.createBitmap(bitmap);
            if (this.activity.previewBitmap != null) {
                this.activity.previewBitmap.recycle();
                this.activity.previewBitmap = null;
            }
            // The preview is scaled from the stored copy, not the loaded bitmap; the menu's share
            // action later uses it.
            this.activity.previewBitmap = this.activity.scaleToScreen(this.activity.currentBitmap);
            this.activity.showBitmap(bitmap);
            this.activity.mainHandler.sendEmptyMessage(1);
        }
    }
}
