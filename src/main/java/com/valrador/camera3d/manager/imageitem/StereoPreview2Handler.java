/*
 * Handler subclass holding the second preview activity; built with Handler's no-argument
 * constructor, it binds to the looper of the creating thread.
 */
package com.valrador.camera3d.manager.imageitem;

import android.os.Handler;
import android.os.Message;

class StereoPreview2Handler extends Handler {
    final StereoPreview2Activity activity;

    StereoPreview2Handler(StereoPreview2Activity activity) {
        this.activity = activity;
    }

    // No message is acted upon.
    @Override
    public void handleMessage(Message msg) {
        int i = msg.what;
    }
}
