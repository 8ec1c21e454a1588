/*
 * This runnable shows the shared loading dialog with the standard loading resource and records on
 * the cloud item page that the dialog is visible; HideCloudImageItemLoadingTask undoes both.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;

import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.widget.LoadingDialog;

class ShowCloudImageItemLoadingTask implements Runnable {

    final CloudImageItemActivity activity;
    final Context context;

    ShowCloudImageItemLoadingTask(CloudImageItemActivity activity, Context context) {

        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        LoadingDialog.show(context, EffectResources.LOADING_RES, false);
        activity.loadingShown = true;
    }
}
