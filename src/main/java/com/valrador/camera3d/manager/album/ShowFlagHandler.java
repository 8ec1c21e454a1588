/*
 * Handler that sets the activity's needsReload flag when message 200 arrives; any other message
 * code is ignored.
 */
package com.valrador.camera3d.manager.album;

import android.os.Handler;
import android.os.Message;

class ShowFlagHandler extends Handler {
    final ImageAlbumActivity activity;

    ShowFlagHandler(final ImageAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                activity.needsReload = true;
                break;
        }
    }
}
