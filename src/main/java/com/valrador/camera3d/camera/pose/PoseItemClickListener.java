/*
 * Maps a tapped cell of CameraPoseActivity to a result intent for CameraActivity with a drawable
 * id under SOURCE, adds the current groupIndex to that intent, and finishes the activity.
 */
package com.valrador.camera3d.camera.pose;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.valrador.camera3d.camera.CameraActivity;

class PoseItemClickListener implements AdapterView.OnItemClickListener {
	final CameraPoseActivity activity;

	PoseItemClickListener(CameraPoseActivity cameraPoseActivity) {
		activity = cameraPoseActivity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e(activity.logTag, "position==" + position);
		// A position equal to headerItemCount is the first cell after the header; it returns
		// SOURCE 0.
		if(position == activity.headerItemCount) {
			Intent changePageIntent = new Intent(activity, CameraActivity.class);
			changePageIntent.putExtra("SOURCE", 0);
			changePageIntent.putExtra("groupIndex", activity.groupIndex);
			activity.setResult(Activity.RESULT_OK, changePageIntent);
		} else {
			// Subtracting headerItemCount maps a grid position to a list index, e.g. a landscape
			// count of 5 and position 7 give poseNames.get(2).
			String poseName = activity.poseNames.get(position - activity.headerItemCount);
			// A name with no matching drawable resolves to 0, the same SOURCE as the first cell.
			int poseResId = activity.getResources().getIdentifier(poseName, "drawable", activity.getPackageName());
			Intent changePageIntent = new Intent(activity, CameraActivity.class);
			changePageIntent.putExtra("SOURCE", poseResId);
			changePageIntent.putExtra("groupIndex", activity.groupIndex);
			activity.setResult(Activity.RESULT_OK, changePageIntent);
		}
		activity.finish();
	}
}
