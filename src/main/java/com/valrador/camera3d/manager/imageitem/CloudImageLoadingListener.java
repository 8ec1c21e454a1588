package com.valrador.camera3d.manager.imageitem;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Reports the load of one cloud picture to the preview's handler: 292 while it loads, 293 when it
 * is done (the picture then fades in), 200 when it failed.
 */
class CloudImageLoadingListener implements ImageLoadingListener {

    final CloudGalleryAdapter adapter;

    CloudImageLoadingListener(CloudGalleryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        adapter.callback.sendEmptyMessage(292);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // 293 is sent before 200, so the loading state ends before the failure is reported.
        adapter.callback.sendEmptyMessage(293);
        adapter.callback.sendEmptyMessage(200);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        adapter.callback.sendEmptyMessage(293);
        // The fade runs for 2000 ms.
        view.startAnimation(CloudGalleryAdapter.createFadeAnimation(2000));
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // A cancel also ends the loading state, but it has no fade and no failure message.
        adapter.callback.sendEmptyMessage(293);
    }
}
