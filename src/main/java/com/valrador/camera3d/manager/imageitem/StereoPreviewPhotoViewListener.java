/*
 * Hides the preview activity's progress indicator once the photo view reports its photo is ready,
 * ending the loading state for the image.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.photoeditor.PhotoView;

class StereoPreviewPhotoViewListener implements PhotoView.PhotoViewListener {
    final StereoPreviewActivity activity;

    StereoPreviewPhotoViewListener(StereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPhotoReady() {
        this.activity.hideProgress();
    }
}
