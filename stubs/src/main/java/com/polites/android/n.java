// Stand-in for the GestureImageView library (com.polites.android; its callers use its shortened
// member names), which can't be had here: a move animation that takes an image from where it is
// to a target position over a duration, reporting each step to its listener (o). One instance
// may be reused: a() clears the target, while the duration and listener stay as set.
// GestureImageView.a(n) runs it.
package com.polites.android;

public class n {
	long duration;
	o listener;
	float targetX;
	float targetY;

	/** Clears the target position for the next move. */
	public void a() {
		targetX = 0f;
		targetY = 0f;
	}

	/** Sets the duration of a move in milliseconds. */
	public void a(long duration) {
		this.duration = duration;
	}

	/** Sets the listener that gets each step's position. */
	public void a(o listener) {
		this.listener = listener;
	}

	/** Sets the target x of the image centre. */
	public void a(float x) {
		targetX = x;
	}

	/** Sets the target y of the image centre. */
	public void b(float y) {
		targetY = y;
	}
}
