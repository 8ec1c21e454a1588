/*
 * Shows the loading dialog with the given context and sets UploadManager's loadingShown flag;
 * showLoading posts it when it is called off the main thread.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Context;

import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.widget.LoadingDialog;

class ShowLoadingTask implements Runnable {

    final UploadManager owner;
    final Context context;

    ShowLoadingTask(UploadManager owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {
        LoadingDialog.show(context, EffectResources.LOADING_RES, false);
        owner.loadingShown = true;
    }
}
