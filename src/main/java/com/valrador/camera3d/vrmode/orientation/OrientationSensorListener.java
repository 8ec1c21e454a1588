/*
 * Wraps the accelerometer for subclasses that implement onOrientationChanged and onFlatChanged.
 * enable() registers RotationSensorHandler, and each event yields a clockwise angle from 0 to 359,
 * or ORIENTATION_UNKNOWN when the device lies too flat. Raw values are also forwarded to an
 * optional OrientationListener. A changed angle goes to onOrientationChanged; a repeated one
 * instead triggers onFlatChanged with whether x gravity is at least 9.5.
 */
package com.valrador.camera3d.vrmode.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.OrientationListener;

public abstract class OrientationSensorListener {

    private static final String TAG = "OrientationEventListener";
    public static final int ORIENTATION_UNKNOWN = -1;
    private static final boolean LOGGING = false;
    private static final boolean VERBOSE = false;

    private SensorManager sensorManager;
    private int sensorDelay;
    private Sensor accelerometer;
    private SensorEventListener sensorListener;
    private OrientationListener listener;

    /**
     * Starts as unknown, so events whose angle cannot be determined do not call
     * onOrientationChanged until a real angle has been seen.
     */
    private int lastOrientation = OrientationListener.ORIENTATION_UNKNOWN;
    private boolean enabled = false;

    class RotationSensorHandler implements SensorEventListener {

        private static final int ROTATION_0 = 0;
        private static final int ROTATION_90 = 1;
        private static final int ROTATION_180 = 2;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int orientation =
                    OrientationListener.ORIENTATION_UNKNOWN;
            float X = -event.values[0];
            float Y = -event.values[1];
            float Z = -event.values[2];

            // Squared gravity in the x-y plane. The test below needs it to be at least half of
            // |Z|, a tilt of about 26.6 degrees or more from flat.
            float magnitude = X * X + Y * Y;

            // Don't trust the angle if the magnitude is small compared to the y
            // value
            if (magnitude * 4 >= Z * Z) {
                // 180 divided by pi, converting radians to degrees.
                float oneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-Y, X) * oneEightyOverPi;

                // Example: values (9.81, 0, 0) give X = -9.81 and Y = 0, so angle is 180 and
                // orientation -90, normalized to 270.
                orientation = 90 - (int) Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }

            if (listener != null) {
                listener.onSensorChanged(Sensor.TYPE_ACCELEROMETER, event.values);
            }

            // An event that changes the angle reports only onOrientationChanged; onFlatChanged
            // fires only on events that repeat the previous angle, including repeated unknowns.
            if (orientation != lastOrientation) {
                lastOrientation = orientation;
                onOrientationChanged(orientation);
            } else {
                // Gravity mostly along the x axis
                if (event.values[0] >= 9.5) {
                    onFlatChanged(true);
                } else {
                    onFlatChanged(false);
                }
            }
        }
    }

    public abstract void onOrientationChanged(int orientation);

    public abstract void onFlatChanged(boolean flated);

    /**
     * Creates a new OrientationEventListener.
     *
     * @param context for the OrientationEventListener.
     */
    public OrientationSensorListener(final Context context) {
        this(context, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public OrientationSensorListener(final Context context, int rate) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        sensorDelay = rate;

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorListener = new RotationSensorHandler();
        }
    }

    /**
     * Optional; when null, raw values are not forwarded.
     */
    void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    /**
     * Enables the OrientationListener so it will monitor the sensor and call {@link #onOrientationChanged} when
     * the device orientation changes.
     */
    public void enable() {
        // The enabled flag keeps repeated calls from registering the listener twice.
        if (accelerometer == null) {
            Log.w(TAG, "Cannot detect sensors. Not enabled");
        } else {
            if (enabled == false) {
                sensorManager.registerListener(sensorListener, accelerometer, sensorDelay);
                enabled = true;
            }
        }
    }

    /**
     * Disables the OrientationListener.
     */
    public void disable() {
        if (accelerometer == null) {
            Log.w(TAG, "Cannot detect sensors. Invalid disable");
        } else {
            if (enabled == true) {
                sensorManager.unregisterListener(sensorListener);
                enabled = false;
            }
        }
    }

    /**
     * Returns true if the OrientationListener can detect the current device orientation.
     *
     * @return true if the device orientation can be detected otherwise false.
     */
    public boolean canDetect() {
        // False when the device has no default accelerometer, in which case enable() and disable()
        // only log a warning.
        return accelerometer != null;
    }
}
