/*
 * Handles orientation and countdown messages for VrGuideActivity. Message 1 applies the layout
 * orientation when none is known yet, or when currentOrientation has changed across a call to
 * isLandscapeAngle. Message 2 uses arg1 to switch the guide into its landscape countdown (1) or
 * back to the portrait prompt (0). Message 3 shows the portrait layout when angle is 0.
 */
package com.valrador.camera3d.vrmode;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.valrador.camera3d.util.DebugLog;
import com.valrador.uo.vn.vrcamera.R;

class VrGuideHandler extends Handler {

	final VrGuideActivity activity;
	VrGuideHandler(VrGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		DebugLog.logDebug(activity.tag, "handleMessage msg.what " + msg.what + " msg.arg1 " + msg.arg1);
		switch(msg.what) {
		case 1:
			if(activity.currentOrientation == null) {
				activity.applyOrientation();
				break;
			}
			// The old orientation is saved before isLandscapeAngle runs, because only a change
			// across that call should trigger applyOrientation.
			activity.savedOrientation = activity.currentOrientation;
			activity.isLandscapeAngle();
			if(!activity.savedOrientation.equals(activity.currentOrientation)) {
				activity.applyOrientation();
			}
			break;
		case 2:
			// Type 2 messages are dropped whenever isLandscapeAngle returns false.
			if(!activity.isLandscapeAngle()) {
				break;
			}
			if(msg.arg1 == 1) {//get landscape
				// isLandscape stops repeated landscape messages from restarting the countdown, and
				// a null leftAnimationView skips the switch entirely.
				if(!activity.isLandscape && activity.leftAnimationView != null) {
					activity.isLandscape = true;
					activity.leftTimeView.setVisibility(View.VISIBLE);
					activity.rightTimeView.setVisibility(View.VISIBLE);
					//reset countdown
					activity.leftTimeView.setText("3");
					activity.rightTimeView.setText("3");
					//change the tips
					activity.leftHintView.setText(R.string.vr_guide_port_hint);
					activity.rightHintView.setText(R.string.vr_guide_port_hint);
					//start loading
					activity.startLoading();
				}
			} else if(msg.arg1 == 0) {//get portrait
				// The mirrored check means only the first portrait message after a landscape
				// period resets the frames, hints and timers.
				if(activity.isLandscape && activity.leftAnimationView != null) {
					activity.isLandscape = false;
					//show still frames
					activity.showStillFrames();
					//hide the running frame
					activity.leftAnimationView.setImageResource(R.drawable.vr_loading00);
					activity.rightAnimationView.setImageResource(R.drawable.vr_loading00);
					//change the tips
					activity.leftHintView.setText(R.string.vr_guide_port_hint1);
					activity.rightHintView.setText(R.string.vr_guide_port_hint1);
					activity.leftTimeView.setVisibility(View.GONE);
					activity.rightTimeView.setVisibility(View.GONE);
				}
			}
			break;
		case 3:
			if(activity.angle == 0) {
				activity.showPortraitLayout();
			}
			break;
		default:
			break;
		}
	
	}
	

}
