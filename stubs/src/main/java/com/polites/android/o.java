// Stand-in for the GestureImageView library (com.polites.android; its callers use its shortened
// member names), which can't be had here: the listener a move animation (n) reports each step's
// image position to.
package com.polites.android;

public interface o {
	void a(float x, float y);
}
