/*
 * Timer task that posts empty message 0x123 to the handler of the activity held by the click
 * listener that scheduled it.
 */
package com.valrador.loginsdk.activity;

import java.util.TimerTask;

class DelayedMessageTask extends TimerTask {
    final PicAnimClickListener clickListener;

    DelayedMessageTask(PicAnimClickListener cListener) {
        clickListener = cListener;
    }

    @Override
    public void run() {
        clickListener.activity.handler.sendEmptyMessage(0x123);
    }
}
