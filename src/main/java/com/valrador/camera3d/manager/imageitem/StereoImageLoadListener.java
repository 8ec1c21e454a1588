/*
 * Receives image load results for the cloud stereo preview and routes them into the static photo
 * view and texture holder on CloudStereoPreviewActivity. Both the failure path and the success
 * path first make sure a texture holder sized to the photo view exists. Each then queues a
 * runnable on the view that puts a bitmap into the holder: the loaded image on success, or a
 * default cloud icon on failure. Start and cancel events are ignored.
 */
package com.valrador.camera3d.manager.imageitem;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.valrador.camera3d.manager.imageloader.ImageLoaderHelper;
import com.valrador.camera3d.manager.imageloader.LoadFailReason;
import com.valrador.camera3d.photoeditor.TextureHolder;
import com.valrador.uo.vn.vrcamera.R;

class StereoImageLoadListener implements ImageLoaderHelper.ImageLoadingListener2 {

    final CloudStereoPreviewActivity activity;

    StereoImageLoadListener(CloudStereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onImageLoadFailed(
            String imageUri,
            Bitmap loadedImage,
            View view,
            LoadFailReason failReason) {

        // The holder is allocated lazily at the view's current size, so one is created again after
        // ReleaseStereoPreviewTask has cleared it.
        if (CloudStereoPreviewActivity.photoHelper == null) {
            CloudStereoPreviewActivity.photoHelper = TextureHolder.allocate(
                    CloudStereoPreviewActivity.photoView.getWidth(),
                    CloudStereoPreviewActivity.photoView.getHeight());
        }

        // The bitmap work is queued on the photo view rather than done in this callback.
        CloudStereoPreviewActivity.photoView.queueRunnable(new DefaultCloudIconTask(this));

        // A single toast is created on the first failure and reused, so later failures show that
        // same toast object again.
        if (CloudStereoPreviewActivity.toast == null) {
            CloudStereoPreviewActivity.toast = Toast.makeText(
                    activity,
                    R.string.connect_network_fail,
                    Toast.LENGTH_SHORT);
        }
        CloudStereoPreviewActivity.toast.show();
    }

    @Override
    public void onImageLoadCancelled(String imageUri, View view) {

    }

    @Override
    public void onImageLoaded(String url, Bitmap bitmap, View hostage, boolean fromCache) {
        // A missing target view, a missing bitmap, or a bitmap that is already recycled ends the
        // call before any holder is allocated or task queued.
        if (hostage == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }

        if (CloudStereoPreviewActivity.photoHelper == null) {
            CloudStereoPreviewActivity.photoHelper = TextureHolder.allocate(
                    CloudStereoPreviewActivity.photoView.getWidth(),
                    CloudStereoPreviewActivity.photoView.getHeight());
        }

        // Only images fetched fresh fade in, over 2000 ms; images from the cache appear without
        // animation.
        if (!fromCache) {
            CloudStereoPreviewActivity.photoView.startAnimation(
                    CloudStereoPreviewActivity.createFadeIn(2000));
        }

        // The bitmap is handed by reference to ApplyStereoBitmapTask, which sets it on the holder
        // when the view runs the task.
        CloudStereoPreviewActivity.photoView.queueRunnable(new ApplyStereoBitmapTask(this, bitmap));
    }
}
