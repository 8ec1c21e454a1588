package com.valrador.camera3d.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * Tells whether the device is held landscape. It follows the orientation sensor from its creation
 * until release(); before the sensor's first reading the screen's orientation answers.
 */
public class FilterStateTracker {
    private final Activity activity;
    private final OrientationEventListener listener;
    /**
     * Stays UNKNOWN until the first sensor reading; until then isActive falls back to the screen
     * configuration.
     */
    private int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;

    public FilterStateTracker(Activity activity) {
        this.activity = activity;
        listener = new OrientationEventListener(activity) {
            @Override
            public void onOrientationChanged(int value) {
                // Unknown readings, such as when the device lies flat, are skipped so the last
                // known orientation holds.
                if (value != ORIENTATION_UNKNOWN) {
                    orientation = OrientationCalculator.roundOrientation(value, orientation);
                }
            }
        };
        // The sensor is followed from here on; release() must be called to stop it.
        listener.enable();
    }

    /**
     * True while the device is held landscape.
     */
    public boolean isActive() {
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
        }
        // Only 90 and 270 count as landscape.
        return orientation == 90 || orientation == 270;
    }

    /**
     * The filter strip goes along the side of the screen while the device is held landscape.
     */
    public boolean isFilterEnabled() {
        return isActive();
    }

    public void release() {
        listener.disable();
    }
}
