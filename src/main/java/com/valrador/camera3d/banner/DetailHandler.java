/*
 * Handles RecommendDetailActivity's message codes on the main thread, where the activity creates
 * this handler as a field. Code 291 hides the preview overlay after PreviewHideTask's delay. Code
 * 1 reloads the item's content URL into the web view. Code 2 shows the network error toast and the
 * retry view over the web view.
 */
package com.valrador.camera3d.banner;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valrador.uo.vn.vrcamera.R;

class DetailHandler extends Handler {

    final RecommendDetailActivity activity;

    DetailHandler(RecommendDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 291:
                activity.previewLayout.setVisibility(View.GONE);
                break;

            case 1:
                activity.webView.loadUrl(activity.item.getContentUrl());
                break;
            case 2:
                activity.showToast(R.string.network_error);
                activity.networkError.showRetryView(activity.webView, activity.getApplicationContext(), activity.handler);
                break;
        }
    }

}
