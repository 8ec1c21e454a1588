/*
 * Waits for an accelerometer event whose first value is at least 9.7. It then copies the head
 * tracker's current Euler angles into orientationValues, which HeadTurnRunnable measures every
 * later head turn against.
 */
package com.valrador.camera3d.vrmode;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.widget.Toast;

import com.cyveto.mojing.MojingSDK;

class HeadSensorListener implements SensorEventListener {

	final VrImageSelectionActivity activity;
	HeadSensorListener(VrImageSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The changed flag makes the capture happen once. Events that arrive after it is set fall
		// through and do nothing, even if the unregister has not yet taken effect.
		if ((event.values[0] >= 9.7) && !activity.changed) {
			float[] headTrackerEulerAngles = new float[3];
			MojingSDK.getLastHeadEulerAngles(headTrackerEulerAngles);
			activity.orientationValues[0] = headTrackerEulerAngles[0];
			activity.orientationValues[1] = headTrackerEulerAngles[1];
			activity.orientationValues[2] = headTrackerEulerAngles[2];

			activity.changed = true;
			if (activity.toastEnabled)
				Toast.makeText(activity.getBaseContext(), "位置正确",
						Toast.LENGTH_SHORT).show();
			// Unregistering here ends the accelerometer callbacks once the reference angles are
			// stored, because nothing further is needed from them.
			activity.sensorManager.unregisterListener(this, activity.sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
        } else if(!activity.changed) {
        }
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

}
