package com.valrador.camera3d.camera;

import android.view.OrientationEventListener;

/**
 * Rounds sensor orientations to 0, 90, 180 or 270.
 */
public class OrientationCalculator {
    /** How far past the half-way mark a reading must go before the rounded value changes. */
    private static final int HYSTERESIS = 5;

    /**
     * Rounds the orientation to the nearest quarter turn; the previous result is kept until the
     * reading is clearly nearer to another one.
     */
    public static int roundOrientation(int orientation, int orientationHistory) {
        boolean change;
        // With no previous value, the reading is always rounded.
        if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
            change = true;
        } else {
            // Distance is measured around the circle: readings 350 and 10 are 20 apart, not 340.
            int distance = Math.abs(orientation - orientationHistory);
            distance = Math.min(distance, 360 - distance);
            // The reading must be 50 degrees from the kept value. From 0, a reading of 49 keeps 0
            // and 50 gives 90.
            change = distance >= 45 + HYSTERESIS;
        }
        if (change) {
            // Adding 45 and then truncating rounds to the nearest quarter turn. 359 gives 404 / 90
            // * 90 = 360, and % 360 turns that into 0. Expects orientation in 0..359.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }
}
