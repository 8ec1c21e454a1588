/*
 * Tracks the page shown in the cloud preview by storing the new index on the activity and updating
 * the counter text.
 */
package com.valrador.camera3d.manager.imageitem;

class CloudPreviewPageListener implements CloudGalleryAdapter.OnPositionChangedListener {

    final CloudPreviewActivity activity;

    CloudPreviewPageListener(CloudPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositionChanged(int position) {
        activity.currentIndex = position;
        // The counter is one-based: position 0 of 12 images shows as 1/12.
        activity.positionText.setText((position + 1) + "/" + CloudImageItemActivity.cloudImages.size());
    }
}
