/*
 * Main-thread handler that only sets PreViewActivity's pendingFinish flag when it receives message
 * 200; every other message is ignored.
 */
package com.valrador.camera3d.manager.imageitem;

import android.os.Handler;
import android.os.Message;

class FlagHandler extends Handler {
    final PreViewActivity activity;

    FlagHandler(PreViewActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 200: //更新flag
                this.activity.pendingFinish = true;
                break;
            default:
                break;
        }

    }
}
