/*
 * Animator listener that, when an animation ends, drops the panel's panelAnimator reference and
 * clears the animating flag on both the controller and the panel; start, repeat and cancel do
 * nothing.
 */
package com.valrador.camera3d.camera.ui;

import android.animation.Animator;

class AnimationEndListener implements Animator.AnimatorListener {
	final CameraPanel panel;
	final PanelController controller;
	
	AnimationEndListener (CameraPanel  cp, PanelController pc ){
		 panel = cp;
		 controller = pc;
	}
	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		panel.panelAnimator = null;
		// Android also calls onAnimationEnd after onAnimationCancel, so a cancelled animation
		// resets both flags as well.
		controller.setAnimating(false); 
		panel.animating = false;
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

}
