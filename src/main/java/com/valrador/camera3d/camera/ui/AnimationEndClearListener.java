/*
 * Animator listener whose only action is to drop the panel's currentAnimator reference when an
 * animation ends, so the panel no longer holds a finished animator; the other callbacks do
 * nothing.
 */
package com.valrador.camera3d.camera.ui;

import android.animation.Animator;

class AnimationEndClearListener implements Animator.AnimatorListener {
	final  CameraPanel panel;
	
	AnimationEndClearListener(CameraPanel cp){
	   panel  = cp;
	}
	
	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		panel.currentAnimator = null;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

}
