/*
 * Handler that, on message 0, shows a short toast with the select_is_full string in
 * PreViewActivity; every other message code is ignored.
 */
package com.valrador.camera3d.manager.imageitem;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.valrador.uo.vn.vrcamera.R;

class FullToastHandler extends Handler {
    final PreViewActivity activity;

    FullToastHandler(PreViewActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                Toast.makeText(this.activity, this.activity.getString(R.string.select_is_full), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
