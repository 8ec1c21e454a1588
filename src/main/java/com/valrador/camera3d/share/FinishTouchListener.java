/*
 * Touch handler that finishes the given ShareActivity when the finger lifts; it consumes every
 * event by returning true, and ACTION_DOWN does nothing.
 */
package com.valrador.camera3d.share;

import android.view.MotionEvent;
import android.view.View;

class FinishTouchListener implements View.OnTouchListener {

    final ShareActivity activity;

    FinishTouchListener(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            activity.finish();
        }
        return true;
    }
}
