/*
 * Shows the shared loading dialog with the loading animation resource and sets the activity's
 * loadingShown flag, which the hide runnable clears.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;

import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.widget.LoadingDialog;

class StereoPreview2ShowLoadingRunnable implements Runnable {
    final StereoPreview2Activity activity;
    final Context context;

    /**
     * The context is passed separately from the activity, so the dialog is built on that context
     * while the flag is set on the activity.
     */
    StereoPreview2ShowLoadingRunnable(StereoPreview2Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        LoadingDialog.showLoading(this.context, EffectResources.LOADING_RES, false);
        this.activity.loadingShown = true;
    }
}
