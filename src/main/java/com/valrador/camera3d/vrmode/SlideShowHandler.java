/*
 * Drives slide-show timing through message codes. Codes 0 and 1 show currentBitmap, codes 2 and 4
 * show the end and begin hints, and code 3 runs a countdown that repeats once per second.
 */
package com.valrador.camera3d.vrmode;

import android.os.Handler;
import android.os.Message;

import com.valrador.uo.vn.vrcamera.R;

class SlideShowHandler extends Handler {

	final VrImageSelectionActivity activity;
	SlideShowHandler(VrImageSelectionActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void handleMessage(Message msg) {

		switch(msg.what) {
			case 0:
				// If no bitmap is ready yet, loading is set so that a later message 1 shows the
				// bitmap.
				if(activity.currentBitmap != null) {
					activity.showBitmap(activity.currentBitmap);
				} else {
					activity.loading = true;
				}
				break;
			case 1:
				if(activity.loading) {
					activity.showBitmap(activity.currentBitmap);
				}
				break;
			case 2:
				activity.showHint(R.string.vr_slide_end_hint);
				activity.handler.sendEmptyMessageDelayed(3, 1000);
				break;
			case 3:
				// position counts the ticks. Starting from 0, the ticks show 2 and then 1
				// remaining, and the third tick resets position to 0 without showing anything.
				activity.position++;
				if(activity.position < 3) {
					activity.showHintText(activity.hintResId, 3 - activity.position);
					activity.handler.sendEmptyMessageDelayed(3, 1000);
				} else {
					activity.position = 0;
				}
				break;
			case 4:
				activity.showHint(R.string.vr_slide_begin_hint);
				activity.handler.sendEmptyMessageDelayed(3, 1000);
				break;
			default:
				break;
		}
	}		

}
