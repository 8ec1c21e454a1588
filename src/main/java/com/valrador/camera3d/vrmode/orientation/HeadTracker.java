/*
 * Estimates device orientation by blending integrated gyroscope rates with accelerometer and
 * magnetometer angles. It also turns head angles read from the Mojing SDK into turn and tilt
 * gestures. Sensor callbacks update the raw arrays and the rotation matrix, and a Timer runs
 * FilterTask every filterPeriod ms to blend fusedAngles with accelOrientation and rebuild the
 * matrix. Each filter run posts updateTask to handler, which calls dispatchUpdate: detectGestures
 * compares current SDK angles with those captured at calibration, then the callback gets gyro,
 * integratedGyro and headRaised. stop and resume pause and restart both the sensors and the timer.
 */
package com.valrador.camera3d.vrmode.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.widget.Toast;

import com.cyveto.mojing.MojingSDK;
import com.valrador.camera3d.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

public class HeadTracker implements SensorEventListener {

    private SensorManager sensorManager = null;

    /**
     * Latest gyroscope rates, written only for samples that follow an earlier one; the callback
     * receives this same array, not a copy.
     */
    private float gyro[] = new float[3];

    /**
     * Per-axis running sum of those rate samples, not scaled by the time step; nothing in this
     * class resets it.
     */
    private float integratedGyro[] = new float[] {0.0f, 0.0f, 0.0f};

    /**
     * Row-major 3x3 orientation estimate: onGyroscope multiplies each delta rotation into it, and
     * FilterTask replaces it with the matrix of the filtered angles.
     */
    private float rotationMatrix[] = new float[9];
    private float fusedAngles[] = new float[3];
    // Magnetometer data
    private float magnetic[] = new float[3];
    // Accelerometer data
    private float accel[] = new float[3];

    /**
     * Azimuth, pitch and roll in radians. Stays at its last value, or all zeros, whenever
     * SensorManager.getRotationMatrix fails.
     */
    private float accelOrientation[] = new float[3];

    // Complementary filter coefficient
    public final static float gyroWeight = 0.98f;

    // Period of the filter task in ms
    public final static int filterPeriod = 30;

    // Timer running the complementary filter task
    private Timer timer = new Timer();

    // Whether the filter task is currently scheduled on the timer
    private boolean filterScheduled = false;

    // Nanoseconds to seconds
    public static final float NS_TO_S = 1.0f / 1000000000.0f;
    // Keep track of last timestamp
    private float lastTimestamp;
    // Initialization flag for complementary filter
    private boolean initialized = true;
    // Epsilon
    private final static float EPSILON = 0.000000001f;
    // TAG for logging
    private final static String TAG =
            HeadTracker.class.getSimpleName();

    // Filtered orientation angles
    private float filteredAngles[] = new float[3];

    // Accel/Mag rotation matrix. Used to initialize the filter.
    private float accelRotation[] = new float[9];
    // Application context
    private Context context;

    // Initial orientation angles as read from the Mojing SDK.
    private float[] initialAngles = new float[3];

    // Boolean to indicate if this calibration is performed.
    private boolean calibrated = false;

    // Whether turning

    boolean turning = false;
    // Whether nodding

    boolean tilting = false;

    // Latest head angles from the Mojing SDK

    private float headAngles[] = new float[3];

    // Whether to notify the user with toasts
    private boolean showToast = false;

    /**
     * Set when a tilt gesture starts with the head above its calibrated reference; cleared when
     * the up/down difference drops below 7 degrees.
     */
    private boolean headRaised = false;

    private TrackerCallback callback;

    /**
     * Bound to the Looper of the thread that runs the constructor; every post of updateTask runs
     * there.
     */
    public Handler handler;

    private Runnable updateTask;

    public HeadTracker(Context context, TrackerCallback callback) {
        // Must exist before the timer starts, because every filter run posts it.
        updateTask = new TrackerUpdateTask(this);
        // Application context
        this.context = context;

        this.callback = callback;

        // Initialize the fused angles
        fusedAngles[0] = 0;
        fusedAngles[1] = 0;
        fusedAngles[2] = 0;
        // Initialize the matrix as the identity matrix.
        rotationMatrix[0] = 1.0f;
        rotationMatrix[1] = 0.0f;
        rotationMatrix[2] = 0.0f;
        rotationMatrix[3] = 0.0f;
        rotationMatrix[4] = 1.0f;
        rotationMatrix[5] = 0.0f;
        rotationMatrix[6] = 0.0f;
        rotationMatrix[7] = 0.0f;
        rotationMatrix[8] = 1.0f;

        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        registerSensors();
        // Run the filter task every filterPeriod ms after a 1 s delay
        timer.scheduleAtFixedRate(new FilterTask(), 1000, filterPeriod);
        filterScheduled = true;
        // FilterTask posts to handler, so handler has to be set before its first run, which the 1
        // s initial delay allows.
        handler = new Handler();
    }

    /**
     * Turns orientation tracking off.
     */
    public void stop() {
        sensorManager.unregisterListener(this);
        // A cancelled Timer cannot be rescheduled, so resume() creates a new one for the filter task.
        timer.cancel();
        timer.purge();
        // resume() reads this flag to decide whether a new Timer and FilterTask are needed.
        filterScheduled = false;
    }

    /**
     * Turns orientation tracking on.
     */
    public void resume() {
        registerSensors();
        // Scheduling happens only after stop() has cleared the flag, so calling resume() while
        // running does not start a second FilterTask.
        if (!filterScheduled) {
            timer = new Timer();
            timer.scheduleAtFixedRate(new FilterTask(), 1000, filterPeriod);
            filterScheduled = true;
        }
    }

    /**
     * Register listeners for the accelerometer, gyroscope and magnetometer.
     * Utility function.
     */
    public void registerSensors() {
        sensorManager.registerListener(this, sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager
                .getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_NORMAL);
        sensorManager.registerListener(this, sensorManager
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Magnetometer values are only stored. Gyroscope samples drive integration. Accelerometer
        // samples may trigger calibration and recompute accelOrientation with the latest stored
        // magnetic values.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, magnetic, 0, 3);
                break;
            case Sensor.TYPE_GYROSCOPE:
                // Process gyroscope and perform fusion
                onGyroscope(event);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                // Get a local copy of the sensor values
                System.arraycopy(event.values, 0, accel, 0, 3);

                // Calibration happens once per tracker. The first accelerometer sample with x at
                // or above 9.7 m/s^2, close to full gravity along x, stores the SDK's current head
                // angles as the reference for detectGestures. calibrated is never cleared, so
                // later samples do not move that reference.
                if (event.values[0] >= 9.7 && !calibrated) {
                    float[] angles = new float[3];
                    MojingSDK.getLastHeadEulerAngles(angles);
                    initialAngles[0] = angles[0];
                    initialAngles[1] = angles[1];
                    initialAngles[2] = angles[2];
                    calibrated = true;
                    if (showToast)
                        Toast.makeText(context, "位置正确", Toast.LENGTH_SHORT).show();
                }
                updateAccelOrientation();
                break;
        }
    }

    /**
     * Integrate gyroscope data.
     */
    private void integrateGyro(SensorEvent event) {
        System.arraycopy(event.values, 0, gyro, 0, 3);
        integratedGyro[0] += gyro[0];
        integratedGyro[1] += gyro[1];
        integratedGyro[2] += gyro[2];
        handler.post(updateTask);
    }

    public void updateAccelOrientation() {

        // getRotationMatrix returns false when it cannot build a matrix, for example with zero
        // magnetic data before the first magnetometer event; accelOrientation then keeps its
        // previous value.
        if (SensorManager.getRotationMatrix(accelRotation, null, accel, magnetic)) {
            SensorManager.getOrientation(accelRotation, accelOrientation);
        }
    }

    /**
     * Calculate quaternion given angular velocity and time delta. Utility
     * function for calculations.
     * 
     * @param vGyro Rate of rotation.
     * @param quaternion Quaternion describing a rotation.
     * @param timeFactor Time factor.
     */
    private void angularVelocityToQuaternion(float[] vGyro, float[] quaternion,
            float timeFactor) {
        float[] axis = new float[3];
        float magnitude =
                (float) Math.sqrt(vGyro[0] * vGyro[0] + vGyro[1] * vGyro[1]
                        + vGyro[2] * vGyro[2]);

        // At or below EPSILON the axis stays zero, giving a quaternion with no vector part instead
        // of dividing by a near-zero magnitude.
        if (magnitude > EPSILON) {
            axis[0] = vGyro[0] / magnitude;
            axis[1] = vGyro[1] / magnitude;
            axis[2] = vGyro[2] / magnitude;
        }

        // Integrate around this axis with the angular speed by the timestep
        // in order to get a delta rotation from this sample over the timestep
        // We will convert this axis-angle representation of the delta rotation
        // into a quaternion before turning it into the rotation matrix.
        float thetaOverTwo = magnitude * timeFactor;
        float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
        float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);

        // Output order is x, y, z, w, the layout getRotationMatrixFromVector reads for four
        // elements. Example: rates (0, 0, 1) rad/s with dT 0.02 s give thetaOverTwo 0.01 and about
        // (0, 0, 0.01, 0.99995), a 0.02 rad turn about z.
        quaternion[0] = sinThetaOverTwo * axis[0];
        quaternion[1] = sinThetaOverTwo * axis[1];
        quaternion[2] = sinThetaOverTwo * axis[2];
        quaternion[3] = cosThetaOverTwo;
    }

    /**
     * Integrate a gyroscope sample into the rotation matrix.
     * 
     * @param event Gyroscope sensor event
     */
    public void onGyroscope(SensorEvent event) {

        if (accelOrientation == null) {
            return;
        }

        // Seed the rotation matrix from the accelerometer/magnetometer orientation once
        if (initialized) {
            // initialized starts true, meaning the seed is still pending, and is cleared after the
            // first gyroscope event. If no accelerometer sample has arrived yet, accelOrientation
            // is all zeros and the seed is the identity.
            float[] initMatrix = eulerToMatrix(accelOrientation);
            float[] test = new float[3];
            SensorManager.getOrientation(initMatrix, test);
            rotationMatrix = multiplyMatrix3(rotationMatrix, initMatrix);
            initialized = false;
        }
        // Left all zeros for the first sample, which getRotationMatrixFromVector turns into the
        // identity, so that sample only records its timestamp.
        float[] deltaQuaternion = new float[4];
        if (lastTimestamp != 0) {

            // Seconds since the previous gyroscope event. It is halved for the quaternion, which
            // uses half the rotation angle.
            final float dT = (event.timestamp - lastTimestamp) * NS_TO_S;
            System.arraycopy(event.values, 0, gyro, 0, 3);
            angularVelocityToQuaternion(gyro, deltaQuaternion, dT / 2.0f);
            integratedGyro[0] += gyro[0];
            integratedGyro[1] += gyro[1];
            integratedGyro[2] += gyro[2];
        }

        lastTimestamp = event.timestamp;

        float[] deltaMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(deltaMatrix, deltaQuaternion);

        rotationMatrix = multiplyMatrix3(rotationMatrix, deltaMatrix);

        // fusedAngles is refreshed after every gyroscope event, so FilterTask blends the newest
        // integrated angles.
        SensorManager.getOrientation(rotationMatrix, fusedAngles);

    }

    /**
     * Converts an Euler angle to a rotation matrix.
     * 
     * @param euler Euler angle in radians.
     */
    private float[] eulerToMatrix(float[] euler) {
        // Takes angles in getOrientation order (azimuth, pitch, roll): euler[1] feeds the x
        // matrix, euler[2] the y matrix and euler[0] the z matrix. cX holds a sine and sX a
        // cosine. The result is z times (x times y), and all-zero angles give the identity.
        float[] xMatrix = new float[9];
        float[] yMatrix = new float[9];
        float[] zMatrix = new float[9];

        float cX = (float) Math.sin(euler[1]);
        float sX = (float) Math.cos(euler[1]);

        float cY = (float) Math.sin(euler[2]);
        float sY = (float) Math.cos(euler[2]);

        float cZ = (float) Math.sin(euler[0]);
        float sZ = (float) Math.cos(euler[0]);

        xMatrix[0] = 1;
        xMatrix[1] = 0;
        xMatrix[2] = 0;
        xMatrix[3] = 0;
        xMatrix[4] = sX;
        xMatrix[5] = cX;
        xMatrix[6] = 0;
        xMatrix[7] = -cX;
        xMatrix[8] = sX;

        yMatrix[0] = sY;
        yMatrix[1] = 0;
        yMatrix[2] = cY;
        yMatrix[3] = 0;
        yMatrix[4] = 1;
        yMatrix[5] = 0;
        yMatrix[6] = -cY;
        yMatrix[7] = 0;
        yMatrix[8] = sY;

        zMatrix[0] = sZ;
        zMatrix[1] = cZ;
        zMatrix[2] = 0;

        zMatrix[3] = -cZ;
        zMatrix[4] = sZ;
        zMatrix[5] = 0;

        zMatrix[6] = 0;
        zMatrix[7] = 0;
        zMatrix[8] = 1;
        xMatrix = multiplyMatrix3(xMatrix, yMatrix);
        return multiplyMatrix3(zMatrix, xMatrix);
    }

    /**
     * Row-major 3x3 product m1 * m2 written to a new array. A field can therefore be passed in and
     * have the result assigned back without overwriting values still being read.
     */
    private float[] multiplyMatrix3(float[] m1, float[] m2) {
        float[] product = new float[9];
        product[0] = m1[0] * m2[0] + m1[1] * m2[3] + m1[2] * m2[6];
        product[1] = m1[0] * m2[1] + m1[1] * m2[4] + m1[2] * m2[7];
        product[2] = m1[0] * m2[2] + m1[1] * m2[5] + m1[2] * m2[8];
        product[3] = m1[3] * m2[0] + m1[4] * m2[3] + m1[5] * m2[6];
        product[4] = m1[3] * m2[1] + m1[4] * m2[4] + m1[5] * m2[7];
        product[5] = m1[3] * m2[2] + m1[4] * m2[5] + m1[5] * m2[8];
        product[6] = m1[6] * m2[0] + m1[7] * m2[3] + m1[8] * m2[6];
        product[7] = m1[6] * m2[1] + m1[7] * m2[4] + m1[8] * m2[7];
        product[8] = m1[6] * m2[2] + m1[7] * m2[5] + m1[8] * m2[8];

        return product;
    }

    // Complementary filter task
    class FilterTask extends TimerTask {

        /**
         * Runs on the Timer's own thread and reads and writes fusedAngles and rotationMatrix,
         * which gyroscope callbacks also write.
         */
        @Override
        public void run() {
            // Blend the gyroscope angles with the accelerometer/magnetometer
            // angles, handling the wrap-around at +/-180 degrees

            if (fusedAngles[0] < -0.5 * Math.PI && accelOrientation[0] > 0.0f) {
                // Both inputs lie in -pi..pi, so near the seam a plain average is pulled toward
                // zero. Example: fused -3.1 and accel 3.1 give fused + 2pi = 3.1832, blended 0.98
                // * 3.1832 + 0.02 * 3.1 = 3.1815. That is above pi, so 2pi is removed, giving
                // -3.1017; the plain formula would give -2.976.
                filteredAngles[0] =
                        (float) (gyroWeight
                                * (fusedAngles[0] + 2.0 * Math.PI) + (1.0f - gyroWeight)
                                * accelOrientation[0]);
                filteredAngles[0] -=
                        filteredAngles[0] > Math.PI ? 2.0 * Math.PI : 0;
            } else if (accelOrientation[0] < -0.5 * Math.PI
                    && fusedAngles[0] > 0.0f) {
                // Mirror case: accel is just past -pi and fused is positive, so accel is shifted
                // by 2pi before blending.
                filteredAngles[0] =
                        (float) ((1.0f - gyroWeight) * (accelOrientation[0] + 2.0 * Math.PI) + gyroWeight
                                * fusedAngles[0]);
                filteredAngles[0] -=
                        filteredAngles[0] > Math.PI ? 2.0 * Math.PI : 0;
            } else {
                // Without a seam, the result is 98% gyroscope and 2% accelerometer/magnetometer,
                // so the slower reading pulls out gyro drift over many runs.
                filteredAngles[0] =
                        gyroWeight * fusedAngles[0] + (1.0f - gyroWeight)
                                * accelOrientation[0];
            }

            // Pitch and roll get the same seam handling as azimuth.
            if (fusedAngles[1] < -0.5 * Math.PI && accelOrientation[1] > 0.0f) {
                filteredAngles[1] =
                        (float) (gyroWeight
                                * (fusedAngles[1] + 2.0 * Math.PI) + (1.0f - gyroWeight)
                                * accelOrientation[1]);
                filteredAngles[1] -=
                        filteredAngles[1] > Math.PI ? 2.0 * Math.PI : 0;
            } else if (accelOrientation[1] < -0.5 * Math.PI
                    && fusedAngles[1] > 0.0f) {
                filteredAngles[1] =
                        (float) ((1.0f - gyroWeight) * (accelOrientation[1] + 2.0 * Math.PI) + gyroWeight
                                * fusedAngles[1]);
                filteredAngles[1] -=
                        filteredAngles[1] > Math.PI ? 2.0 * Math.PI : 0;
            } else {
                filteredAngles[1] =
                        gyroWeight * fusedAngles[1] + (1.0f - gyroWeight)
                                * accelOrientation[1];
            }
            if (fusedAngles[2] < -0.5 * Math.PI && accelOrientation[2] > 0.0f) {
                filteredAngles[2] =
                        (float) (gyroWeight
                                * (fusedAngles[2] + 2.0 * Math.PI) + (1.0f - gyroWeight)
                                * accelOrientation[2]);
                filteredAngles[2] -=
                        filteredAngles[2] > Math.PI ? 2.0 * Math.PI : 0;
            } else if (accelOrientation[2] < -0.5 * Math.PI
                    && fusedAngles[2] > 0.0f) {
                filteredAngles[2] =
                        (float) ((1.0f - gyroWeight) * (accelOrientation[2] + 2.0 * Math.PI) + gyroWeight
                                * fusedAngles[2]);
                filteredAngles[2] -=
                        filteredAngles[2] > Math.PI ? 2.0 * Math.PI : 0;
            } else {
                filteredAngles[2] =
                        gyroWeight * fusedAngles[2] + (1.0f - gyroWeight)
                                * accelOrientation[2];
            }

            // Rebuild the rotation matrix and save the filtered angles
            rotationMatrix = eulerToMatrix(filteredAngles);

            // Copying back makes the next gyroscope integration start from the filtered angles,
            // matching the matrix just rebuilt.
            System.arraycopy(filteredAngles, 0, fusedAngles, 0, 3);
            // Queues dispatchUpdate on handler's thread once per filter run.
            handler.post(updateTask);
        }
    }

    /**
     * Gestures are evaluated first so headRaised reflects the latest SDK angles; gyro and
     * integratedGyro are passed as the tracker's own arrays.
     */
    public void dispatchUpdate() {
        detectGestures();

        callback.onUpdate(gyro, integratedGyro, headRaised);
    }

    /**
     * Detect turning and nodding action
     */
    public void detectGestures() {
        // Get the current head angles
        MojingSDK.getLastHeadEulerAngles(headAngles);

        // headAngles is refreshed even before calibration, but no gesture state changes until a
        // reference exists.
        if (!calibrated) {
            return;
        }

        // Index 0 is treated as the left/right axis and index 1 as the up/down axis, both
        // converted to degrees.
        float xDiff1 = (float) Math.toDegrees(headAngles[0]);
        float xDiff2 = (float) Math.toDegrees(initialAngles[0]);

        float zDiff1 = (float) Math.toDegrees(headAngles[1]);
        float zDiff2 = (float) Math.toDegrees(initialAngles[1]);

        DebugLog.logDebug(TAG, " dx1 " + xDiff1 + " dx2 " + xDiff2);
        DebugLog.logDebug(TAG, " dz1 " + zDiff1 + " dz2 " + zDiff2);
        float xDiffAbc = 0;
        float zDiffAbc = 0;

        boolean lftRgt = false;
        // lftRgt and upDown are true when the current angle is at or above the reference.
        if (xDiff2 > xDiff1) {
            lftRgt = false;
            xDiffAbc = xDiff2 - xDiff1;
        } else {
            lftRgt = true;
            xDiffAbc = xDiff1 - xDiff2;
        }
        boolean upDown = false;
        if (zDiff2 > zDiff1) {
            upDown = false;
            zDiffAbc = zDiff2 - zDiff1;
        } else {
            upDown = true;
            zDiffAbc = zDiff1 - zDiff2;
        }

        xDiffAbc = Math.abs(xDiffAbc);
        zDiffAbc = Math.abs(zDiffAbc);

        DebugLog.logDebug(TAG, " xDiffAbc " + xDiffAbc + " lrAction " + turning);
        DebugLog.logDebug(TAG, " zDiffAbc " + zDiffAbc + " udAction " + tilting);

        // Only the larger difference can start a gesture, and ties go to the tilt branch. Example:
        // reference 0, current up/down 12 degrees, left/right difference 3: 12 > 11 starts tilting
        // and sets headRaised.
        if (xDiffAbc > zDiffAbc) {

            // A turn starts above 15 degrees and ends below 7, a gap that keeps the flag from
            // toggling around a single threshold.
            if (xDiffAbc > 15 && !turning) {
                turning = true;

                if (lftRgt) {

                    if (showToast)
                        Toast.makeText(context, "左转", Toast.LENGTH_SHORT).show();

                } else {
                    if (showToast)
                        Toast.makeText(context, "右转", Toast.LENGTH_SHORT).show();
                }
            }

        } else {

            if (zDiffAbc > 11 && !tilting) {
                tilting = true;

                if (upDown) {
                    if (showToast)
                        Toast.makeText(context, "抬头", Toast.LENGTH_SHORT).show();
                    headRaised = true;
                } else {
                    if (showToast)
                        Toast.makeText(context, "低头", Toast.LENGTH_SHORT).show();
                }

            }
        }

        // Resets are checked for both axes whichever axis dominated, so a turn ends once
        // left/right is back within 7 degrees even during a tilt.
        if (xDiffAbc < 7 && turning) {

            if (showToast)
                Toast.makeText(context, "左右居中", Toast.LENGTH_SHORT).show();
            turning = false;

        }

        // In the earlier example, headRaised stays true at 9 degrees and clears only below 7.
        if (zDiffAbc < 7 && tilting) {
            if (showToast)
                Toast.makeText(context, "上下居中", Toast.LENGTH_SHORT).show();
            headRaised = false;
            tilting = false;
        }
    }

    /**
     * Called on handler's thread with the latest rates, their running sum and whether the head is
     * currently raised.
     */
    public interface TrackerCallback {
        void onUpdate(float[] gyro, float[] integratedGyro, boolean headRaised);
    }
}
