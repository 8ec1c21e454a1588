/*
 * This runnable is queued by the stereo load listener when a cloud image fails to load. It puts a
 * fallback bitmap into the shared texture holder and shows it on the stereo photo view.
 */
package com.valrador.camera3d.manager.imageitem;

import android.graphics.BitmapFactory;

import com.valrador.uo.vn.vrcamera.R;

class DefaultCloudIconTask implements Runnable {

    final StereoImageLoadListener parent;

    DefaultCloudIconTask(StereoImageLoadListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {

        // The default cloud icon is decoded only when the activity holds no bitmap yet; if the
        // activity already has one, that bitmap is shown instead, and a decoded icon is kept for
        // later failures.
        if (parent.activity.bitmap == null) {
            parent.activity.bitmap = BitmapFactory.decodeResource(
                    parent.activity.getResources(),
                    R.drawable.icon_cloud_default);
        }

        CloudStereoPreviewActivity.photoHelper.setBitmap(
                parent.activity.bitmap,
                parent.activity.bitmap.getWidth(),
                parent.activity.bitmap.getHeight());

        CloudStereoPreviewActivity.photoView.setPhoto(CloudStereoPreviewActivity.photoHelper, true);
    }
}
