/*
 * Handler for the item page: on message code 200 it marks the page as needing a refresh, and it
 * ignores every other code.
 */
package com.valrador.camera3d.manager.imageitem;

import android.os.Handler;
import android.os.Message;

class ImageItemHandler extends Handler {

    final ImageItemActivity activity;

    ImageItemHandler(ImageItemActivity activity) {

        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
        case 200:
            // Only a flag is set here; this handler does not reload the list itself.
            activity.refreshNeeded = true;
            break;
        default:
            break;
        }
    }
}
