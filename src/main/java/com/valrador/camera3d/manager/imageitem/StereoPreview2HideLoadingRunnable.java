/*
 * Hides the shared loading dialog and clears the activity's loadingShown flag, keeping the flag in
 * step with the dialog; the matching show runnable sets it true.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.widget.LoadingDialog;

class StereoPreview2HideLoadingRunnable implements Runnable {
    final StereoPreview2Activity activity;

    StereoPreview2HideLoadingRunnable(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LoadingDialog.hideLoading();
        this.activity.loadingShown = false;
    }
}
