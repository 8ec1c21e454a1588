/*
 * Puts a bitmap into the preview's photo view through a texture holder, allocating the holder
 * lazily at the view's current size.
 */
package com.valrador.camera3d.manager.imageitem;

import android.graphics.Bitmap;

import com.valrador.camera3d.photoeditor.TextureHolder;

class StereoPreviewSetBitmapRunnable implements Runnable {
    final Bitmap bitmap;
    final StereoPreviewActivity activity;

    StereoPreviewSetBitmapRunnable(StereoPreviewActivity activity, Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (this.activity.editorHelper == null) {
            // The holder is sized once from the view and keeps that size until the release
            // runnable frees it.
            this.activity.editorHelper = TextureHolder.allocate(this.activity.pictureView.getWidth(), this.activity.pictureView.getHeight());
        }
        // The bitmap's own dimensions are passed, so they may differ from the holder's size.
        this.activity.editorHelper.setBitmap(this.bitmap, this.bitmap.getWidth(), this.bitmap.getHeight());
        this.activity.pictureView.setPhoto(this.activity.editorHelper, true);
    }
}
