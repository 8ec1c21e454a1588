/*
 * Turns a tap on a grid cell of CameraPose1Activity into a result intent for CameraActivity
 * carrying a drawable id under SOURCE, then finishes the activity.
 */
package com.valrador.camera3d.camera.pose;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valrador.camera3d.camera.CameraActivity;

class Pose1ItemClickListener implements AdapterView.OnItemClickListener {
	final CameraPose1Activity activity;

	Pose1ItemClickListener(CameraPose1Activity cameraPose1Activity) {
		activity = cameraPose1Activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e(activity.logTag, "position==" + position);
		// The first cell after the header row returns SOURCE 0 rather than a pose.
		if(position == activity.headerItemCount) {
			Intent changePageIntent = new Intent(activity, CameraActivity.class);
			changePageIntent.putExtra("SOURCE", 0);
			activity.setResult(Activity.RESULT_OK, changePageIntent);
		} else {
			// Positions are offset by the header row, e.g. a portrait count of 3 and position 5
			// read poseNames.get(2).
			String poseName = activity.poseNames.get(position - activity.headerItemCount);
			// getIdentifier returns 0 when no drawable has that name.
			int poseResId = activity.getResources().getIdentifier(poseName, "drawable", activity.getPackageName());
			Intent changePageIntent = new Intent(activity, CameraActivity.class);
			changePageIntent.putExtra("SOURCE", poseResId);
			activity.setResult(Activity.RESULT_OK, changePageIntent);
		}
		activity.finish();
	}

}
