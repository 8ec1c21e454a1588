/*
 * Hides the shared loading dialog and clears progressShowing, keeping that flag in step with the
 * dialog; the matching show runnable sets it true.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.widget.LoadingDialog;

class StereoPreviewHideLoadingRunnable implements Runnable {
    final StereoPreviewActivity activity;

    StereoPreviewHideLoadingRunnable(StereoPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LoadingDialog.hideLoading();
        this.activity.progressShowing = false;
    }
}
