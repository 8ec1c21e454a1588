/*
 * Handler subclass holding the first preview activity; built with Handler's no-argument
 * constructor, it binds to the looper of the creating thread.
 */
package com.valrador.camera3d.manager.imageitem;

import android.os.Handler;
import android.os.Message;

class StereoPreviewHandler2 extends Handler {
    final StereoPreviewActivity activity;

    StereoPreviewHandler2(StereoPreviewActivity activity) {
        this.activity = activity;
    }

    // No message is acted upon.
    @Override
    public void handleMessage(Message msg) {
        int i = msg.what;
    }
}
