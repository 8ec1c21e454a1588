/*
 * Handler that hides the preview and closes the select-picture activity when message 0x123
 * arrives; DelayedMessageTask sends that code about 500 ms after the hide animation starts.
 */
package com.valrador.loginsdk.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class SelectPicHandler extends Handler {
    final SelectPicActivity activity;

    SelectPicHandler(SelectPicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x123:
                activity.previewLayout.setVisibility(View.GONE);
                activity.finish();
                break;
            default:
                break;
        }
    }
}
