/*
 * Polls head orientation every 100 ms on the activity's handler and turns head gestures into
 * arrow-progress actions. Nothing happens while the guide is showing. After HeadSensorListener has
 * stored a reference, the current horizontal and vertical angles are compared with it. A
 * horizontal turn past 15° starts the left or right arrows, which lead to the previous or next
 * image. A vertical tilt past 11° starts the top arrows (exit) or the bottom arrows (open the
 * image). Moving back under a threshold cancels the arrows, and dropping under 7° re-arms that
 * axis.
 */
package com.valrador.camera3d.vrmode;

import android.view.View;
import android.widget.Toast;

import com.cyveto.mojing.MojingSDK;
import com.valrador.uo.vn.vrcamera.R;

class HeadTurnRunnable implements Runnable {

	final VrImageSelectionActivity activity;
	HeadTurnRunnable(VrImageSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
	
		// The next run is posted before any work, so the 100 ms loop keeps going even when the
		// guide is showing. Ending the loop needs handler.removeCallbacks with this same instance.
		activity.handler.postDelayed(this, 100);
		if (!activity.showGuide) {
			MojingSDK.getLastHeadEulerAngles(activity.accelerometerValues);
			// An end hint sets endHintId to -1, so the count reaches 10 on the eleventh tick, and
			// the hint is hidden about 1.1 s after it appeared.
			if (activity.atEnd) {
				activity.endHintId++;
				if (activity.endHintId == 10) {
					activity.leftToast.setVisibility(View.GONE);
					activity.rightToast.setVisibility(View.GONE);
					activity.atEnd = false;
				}
            } 
			
			// No comparison is made until HeadSensorListener has stored the reference angles and
			// set changed.
			if (activity.changed) {

				// Index 0 is treated as the horizontal angle and index 1 as the vertical angle.
				// Both are converted from radians to degrees, so every threshold below is in
				// degrees.
				float az = (float) Math.toDegrees(activity.accelerometerValues[0]);
				float a0 = (float) Math.toDegrees(activity.orientationValues[0]);

				float ay = (float) Math.toDegrees(activity.accelerometerValues[1]);
				float a1 = (float) Math.toDegrees(activity.orientationValues[1]);

				int axisZDirection = 0;
				int axisYDirection = 0;
				float axisZoffset = 0.0f;
				float axisYoffset = 0.0f;
				float axisChangeZ = 0.0f;
				float axisChangeY = 0.0f;
				// Each offset is kept non-negative, and the side goes into a separate direction
				// flag. For example, a reference of 30° and a current value of 10° give direction
				// 0 and an offset of 20.
				if (a0 > az) {
					axisZDirection = 0; //right
					axisZoffset = a0 - az;
				} else {
					axisZDirection = 1; //left
					axisZoffset = az - a0;
				}
				if (a1 > ay) {
					axisYDirection = 0; //down-
					axisYoffset = a1 - ay;
				} else {
					axisYDirection = 1;//up+
					axisYoffset = ay - a1;
				}
				axisChangeZ = axisZoffset;
				axisChangeY = axisYoffset;

				// Only the axis with the larger deviation acts in a tick. A move of 20° across and
				// 12° up is therefore handled as horizontal only.
				if (Math.abs(axisChangeZ) > Math.abs(axisChangeY)) {
					// unusedFlagE stays true after it triggers, so the arrows start once per
					// excursion instead of on every 100 ms tick.
					if ((Math.abs(axisChangeZ) > 15) && !activity.unusedFlagE) {
						activity.unusedFlagE = true;
						if (axisZDirection != 0) {
							// On the first image no arrow starts. Both eye views show the
							// first-image hint instead, and the end-hint countdown is armed.
							if (activity.isFirst(activity.currentIndex)) {
								//left end
								activity.leftToast.setVisibility(View.VISIBLE);
								activity.leftToast.setText(R.string.vr_first_image);
								activity.rightToast.setVisibility(View.VISIBLE);
								activity.rightToast.setText(R.string.vr_first_image);
								activity.atEnd = true;
								activity.endHintId = -1;
							} else {
								if (activity.toastEnabled)
									Toast.makeText(activity.getBaseContext(), "左转",
											Toast.LENGTH_SHORT).show();
								activity.leftLeftArrow.startProgress();
								activity.rightLeftArrow.startProgress();
								// The timeout listener goes only on the left-eye arrow. When that
								// arrow fires, currentIndex steps back and the image reloads.
								activity.leftLeftArrow.setTimeOutListener(new PrevImageTimeoutListener(this));
							}
							
						} else {
							// On the last image the last-image hint is shown in both eyes in place
							// of the arrows.
							if (activity.isLast(activity.currentIndex)) {
								//right end
								activity.leftToast.setVisibility(View.VISIBLE);
								activity.leftToast.setText(R.string.vr_last_image);
								activity.rightToast.setVisibility(View.VISIBLE);
								activity.rightToast.setText(R.string.vr_last_image);
								activity.atEnd = true;
								activity.endHintId = -1;
							} else {
								if (activity.toastEnabled)
									Toast.makeText(activity.getBaseContext(), "右转",
											Toast.LENGTH_SHORT).show();
								activity.leftRightArrow.startProgress();
								activity.rightRightArrow.startProgress();
								activity.leftRightArrow.setTimeOutListener(new NextImageTimeoutListener(this));
							}
							
						}	
					} else {
						// Coming back under 15° before the timeout stops the arrows on the side
						// the head is now on. The flag stays set until the offset is under 7°.
						if ((Math.abs(axisChangeZ) < 15) && activity.unusedFlagE) {
							if (axisZDirection != 0) {
								activity.leftLeftArrow.stopProgress();
								activity.rightLeftArrow.stopProgress();
							} else {
								activity.leftRightArrow.stopProgress();
								activity.rightRightArrow.stopProgress();
							}
						}
					}
				} else {
					// Direction 1 means the current pitch is not below the reference; it starts
					// the top arrows, whose timeout exits. The other direction starts the bottom
					// arrows, whose timeout opens the current image.
					if ((Math.abs(axisChangeY) > 11) && !activity.unusedFlagF) {
						activity.unusedFlagF = true;
						if (axisYDirection != 0) {
							if (activity.toastEnabled)
								Toast.makeText(activity.getBaseContext(), "抬头",
										Toast.LENGTH_SHORT).show();
							activity.leftTopArrow.startProgress();
							activity.rightTopArrow.startProgress();
							activity.leftTopArrow.setTimeOutListener(new ExitTimeoutListener(this));
						} else {
							if (activity.toastEnabled)
								Toast.makeText(activity.getBaseContext(), "低头",
										Toast.LENGTH_SHORT).show();
							activity.leftBottomArrow.startProgress();
							activity.rightBottomArrow.startProgress();
							activity.leftBottomArrow.setTimeOutListener(new OpenImageTimeoutListener(this));
						}

					}

					// Coming back under 11° cancels the vertical arrows for the side the head is
					// currently on.
					if ((Math.abs(axisChangeY) < 11) && activity.unusedFlagF) {
						if (axisYDirection != 0) {
							activity.leftTopArrow.stopProgress();
							activity.rightTopArrow.stopProgress();
						} else {
							activity.leftBottomArrow.stopProgress();
							activity.rightBottomArrow.stopProgress();
						}
					}
				}

				// These re-arm checks run whichever axis dominated the tick, so centring within 7°
				// lets that axis trigger again.
				if ((Math.abs(axisChangeZ) < 7) && activity.unusedFlagE) {
					if (activity.toastEnabled)
						Toast.makeText(activity.getBaseContext(), "左右居中",
								Toast.LENGTH_SHORT).show();
					activity.unusedFlagE = false;
				}

				if ((Math.abs(axisChangeY) < 7) && activity.unusedFlagF) {
					if (activity.toastEnabled)
						Toast.makeText(activity.getBaseContext(), "上下居中",
								Toast.LENGTH_SHORT).show();
					activity.unusedFlagF = false;
				}
            }
		}
	
	}

}
