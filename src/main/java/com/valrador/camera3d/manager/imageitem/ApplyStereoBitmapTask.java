/*
 * This runnable is queued onto the stereo photo view with a loaded bitmap. It puts the bitmap, at
 * its own width and height, into the shared static texture holder and then shows that holder on
 * the view.
 */
package com.valrador.camera3d.manager.imageitem;

import android.graphics.Bitmap;

class ApplyStereoBitmapTask implements Runnable {

    final StereoImageLoadListener parent;
    final Bitmap bitmap;

    ApplyStereoBitmapTask(StereoImageLoadListener parent, Bitmap bitmap) {
        this.parent = parent;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        CloudStereoPreviewActivity.photoHelper.setBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
        CloudStereoPreviewActivity.photoView.setPhoto(CloudStereoPreviewActivity.photoHelper, true);
    }
}
