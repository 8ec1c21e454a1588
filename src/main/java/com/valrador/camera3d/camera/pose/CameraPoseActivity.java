/*
 * Builds a scrollable header of group labels from resource arrays, shows the chosen group's pose
 * names in a grid, and returns the picked pose together with the group index. initViews fills
 * three lists that share one index (groupViews, groupNames and groupSourceIds) and gives each
 * label its index as its view id, so onClick can pass that id straight to selectGroup.
 * loadPoseList shows the group named by the groupIndex extra, and onResume scrolls the header
 * toward that group.
 */
package com.valrador.camera3d.camera.pose;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.camera.ui.HeaderGridView;
import com.valrador.camera3d.util.CameraConstants;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraPoseActivity extends BaseActivity implements
		View.OnClickListener {
	TextView cancelView;
	private HeaderGridView gridView;
	private PoseAdapter adapter;
	private boolean cameraFront;
	private boolean landscape;
	private View headerView;
	private LinearLayout headerLayout;

	String logTag = CameraPoseActivity.class.getSimpleName();
	/**
	 * groupViews, groupNames and groupSourceIds are parallel lists: position i describes group i.
	 */
	List<TextView> groupViews = new ArrayList<TextView>();
	List<String> groupNames = new ArrayList<String>();
	List<String> poseNames = new ArrayList<String>();
	List<Integer> groupSourceIds = new ArrayList<Integer>();
	int headerItemCount = 0;
	/**
	 * Index of the shown group. It starts from the groupIndex extra, must be a valid index into
	 * groupSourceIds, and is sent back by PoseItemClickListener.
	 */
	int groupIndex = 0;
	HorizontalScrollView groupScroll;

	/**
	 * Pixel width of one header label, also used by ScrollToGroupRunnable to compute the scroll
	 * offset.
	 */
	int groupWidth = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		cameraFront = intent.getBooleanExtra("CameraFace", false);
		landscape = intent.getBooleanExtra("isLand", false);
		groupIndex = intent.getIntExtra("groupIndex", 0);

		initViews();
		loadPoseList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (landscape
				&& getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (!landscape
				&& getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Posted so that it runs after the header has been laid out; for indexes 0 to 2 the header
		// is left at its start.
		if(groupIndex > 2) {
			groupScroll.post(new ScrollToGroupRunnable(this));
		}
	}

	private void initViews() {
		if (!landscape) {
			setContentView(R.layout.camera_pose);
			headerItemCount = 3;
		} else {
			setContentView(R.layout.camera_land_pose);
			headerItemCount = 5;
		}

		gridView = (HeaderGridView) findViewById(R.id.gv_pose_list);
		cancelView = (TextView) findViewById(R.id.cancel_tv);
		cancelView.setOnClickListener(this);

		groupNames.clear();
		TypedArray soures = null;
		// The name and source arrays must list groups in the same order, since a label's index
		// selects the resource array at the same index in groupSourceIds.
		if (this.cameraFront) {
			groupNames = Arrays.asList(getResources().getStringArray(
					R.array.pose_group_name_front));
			soures = getResources().obtainTypedArray(
					R.array.pose_group_source_front);
		} else {
			groupNames = Arrays.asList(getResources().getStringArray(
					R.array.pose_group_name_back));
			soures = getResources().obtainTypedArray(
					R.array.pose_group_source_back);
		}

		for (int i = 0; i < soures.length(); i++) {
			// A slot that is not a resource reference yields 0.
			groupSourceIds.add(soures.getResourceId(i, 0));
		}

		headerView = LayoutInflater.from(this).inflate(
				R.layout.camera_pose_grid_header, null);
		headerLayout = (LinearLayout) headerView
				.findViewById(R.id.headerLayout);
		groupScroll = (HorizontalScrollView) headerView
				.findViewById(R.id.poseGroupScroll);

		if (!landscape) {
			// Up to five labels share the screen side, e.g. 8 groups on a 1080-pixel screen give
			// 1080 / 5 = 216 each, and the rest are reached by scrolling; at least one group name
			// is required, or the division is by zero.
			groupWidth = CameraConstants.screenWidth
					/ Math.min(5, groupNames.size());
		} else {
			groupWidth = CameraConstants.screenHeight
					/ Math.min(5, groupNames.size());
		}

		for (int i = 0; i < groupNames.size(); i++) {
			TextView pose = new TextView(this);
			// The view id is the group index, which onClick and selectGroup rely on.
			pose.setId(i);
			pose.setGravity(Gravity.CENTER);
			pose.setClickable(true);
			pose.setText(groupNames.get(i));
			pose.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					groupWidth, LinearLayout.LayoutParams.MATCH_PARENT);
			headerLayout.addView(pose, param);
			groupViews.add(pose);
			pose.setOnClickListener(this);
		}

		gridView.addHeaderView(headerView, null, false);
	}

	private void loadPoseList() {
		String[] poseList = getResources().getStringArray(
				groupSourceIds.get(groupIndex).intValue());
		poseNames = Arrays.asList(poseList);
		// Highlights the starting group; the other labels keep their default text color until
		// selectGroup paints them black.
		groupViews.get(groupIndex).setTextColor(
				getResources().getColor(R.color.white));
		if (adapter == null) {
			adapter = new PoseAdapter(this, poseNames);
		}
		adapter.setPoseNames(poseNames);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new PoseItemClickListener(this));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.cancel_tv:
			finish();
			break;
		// Any other id is a label's index, because only the cancel button and the labels have this
		// activity as their click listener.
		default:
			selectGroup(id);
			break;
		}
	}

	/**
	 * Stores the index, paints the chosen label white and all others black, then refills the
	 * attached adapter with that group's names.
	 */
	private void selectGroup(int id) {
		groupIndex = id;
		for (int i = 0; i < groupViews.size(); i++) {
			if (id == i) {
				groupViews.get(i).setTextColor(
						getResources().getColor(R.color.white));
			} else {
				groupViews.get(i).setTextColor(
						getResources().getColor(R.color.black));
			}
		}
		poseNames = Arrays.asList(getResources().getStringArray(
				groupSourceIds.get(id).intValue()));
		adapter.setPoseNames(poseNames);
		adapter.notifyDataSetChanged();
	}
}
