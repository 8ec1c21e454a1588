/*
 * Handles image loader results for the selection activity. A failed load shows an error hint and
 * queues message 3 on the activity's handler one second later. A successful load stores the bitmap
 * on the activity and sends message 1 at once. Start and cancel events are ignored.
 */
package com.valrador.camera3d.vrmode;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.valrador.uo.vn.vrcamera.R;

class SelectionImageLoadListener implements ImageLoadingListener {
    
    final VrImageSelectionActivity activity;
    
    SelectionImageLoadListener(VrImageSelectionActivity activity){
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        activity.showHint(R.string.vr_slide_error_hint);
        // Report the failure to the activity's handler after a delay
        activity.handler.sendEmptyMessageDelayed(3, 1000);

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // A completed load with a null bitmap is treated like a failure, so currentBitmap is never
        // set to null here.
        if (null == bitmap) {
            activity.showHint(R.string.vr_slide_error_hint);
            activity.handler.sendEmptyMessageDelayed(3, 1000);
            return;
        }
        // The bitmap is stored before message 1 is queued, so the handler sees it when it
        // processes that message.
        activity.currentBitmap = bitmap;
        activity.handler.sendEmptyMessage(1);

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

}
