/*
 * Drives a looping camera-style animation on a ViewTransform, one small step per frame. The caller
 * passes in a frame counter and gets back the next one. The counter is split into consecutive
 * blocks of intervalNum frames, and each block applies one MotionMode. After maxNum blocks the
 * counter wraps to zero and the target is reset.
 */
package com.valrador.camera3d.movie;

import android.util.Log;

public class UVFrameAnimation {

	private ViewTransform target;
	private MotionMode motionMode;
	private final String tag = "UVFrameAnimation";

	public UVFrameAnimation(ViewTransform target) {
		this.target = target;
	}

	public static enum MotionMode {
		MANIFY(0), MOVE_RIGHT(1), MOVE_LEFT(2), MOVE_UP(3), MOVE_DOWN(4);

		private int value;

		MotionMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}

		@Override
		public String toString() {
			// Logs show the numeric value, not the constant name.
			return "" + value;
		}
	};

	public int nextFrame(int frameIndex, int intervalNum, int maxNum) {
		Log.d(tag, "frameNum is :" + frameIndex);
		// Example with intervalNum 30 and maxNum 5: frames 0-29 zoom, 30-59 move right, and so on
		// through 149. Frame 150 resets the target and starts again at 0. intervalNum must be
		// nonzero, or the division below throws.
		if (frameIndex == intervalNum * maxNum) {
			Log.d(tag, "frameNum is :" + frameIndex + "/reset matrix");
			frameIndex = 0;
			resetAnimation();
		}
		int index = (frameIndex / intervalNum) % maxNum;
		Log.d(tag, "frameNum/maxNum is :" + frameIndex / intervalNum);
		Log.d(tag, "index is :" + index);
		// index must stay below the five enum constants, so maxNum above 5 overflows this array.
		motionMode = MotionMode.values()[index];
		Log.d(tag, "motionMode is :" + motionMode);
		applyMotion();
		frameIndex++;
		return frameIndex;
	}

	private void resetAnimation() {
		target.reset();
	}

	public MotionMode getMotionMode() {
		return motionMode;
	}

	/**
	 * Each call nudges the target by a fixed step, so motion speed depends on how often nextFrame
	 * is called. Over 30 frames, MANIFY compounds to 0.99^30, about 0.74 of the starting scale.
	 */
	private void applyMotion() {
		if (motionMode == MotionMode.MANIFY) {
			target.scaleBy(0.99f, 0.99f);
		} else if (motionMode == MotionMode.MOVE_DOWN) {
			target.pan(0, 0.005f);
		} else if (motionMode == MotionMode.MOVE_UP) {
			target.pan(0, -0.005f);
		} else if (motionMode == MotionMode.MOVE_LEFT) {
			target.pan(+0.005f, 0.0f);
		} else if (motionMode == MotionMode.MOVE_RIGHT) {
			target.pan(-0.005f, 0.0f);
		}
	}
}
