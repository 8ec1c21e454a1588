/*
 * This runnable shows the shared loading dialog with the standard loading resource and sets the
 * cloud preview's loading flag; HideCloudPreviewLoadingTask reverses both steps.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;

import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.widget.LoadingDialog;

class ShowCloudPreviewLoadingTask implements Runnable {

    final CloudPreviewActivity activity;
    final Context context;

    ShowCloudPreviewLoadingTask(CloudPreviewActivity activity, Context context) {

        this.activity = activity;
        this.context = context;
    }

    @Override
    public void run() {
        LoadingDialog.show(context, EffectResources.LOADING_RES, false);
        activity.loading = true;
    }
}
