/*
 * Shows the shared loading dialog with the loading animation and sets the activity's
 * progressShowing flag, which the hide runnable clears.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;

import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.widget.LoadingDialog;

class StereoPreviewShowLoadingRunnable implements Runnable {
    final Context context;
    final StereoPreviewActivity activity;

    StereoPreviewShowLoadingRunnable(StereoPreviewActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        // The dialog is built on the given context, which may differ from the activity whose flag
        // is set.
        LoadingDialog.showLoading(this.context, EffectResources.LOADING_RES, false);
        this.activity.progressShowing = true;
    }
}
