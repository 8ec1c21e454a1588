/*
 * Shows a grid of pose names under a header row of group buttons and returns the chosen pose to
 * the caller. onCreate reads the camera-side and orientation extras, initViews builds the layout
 * and a header whose buttons depend on the camera side, and loadPoseList fills one PoseAdapter
 * with the first group's names. A header button swaps the adapter's list through selectGroup. A
 * grid cell is handled by Pose1ItemClickListener, which reads poseNames and headerItemCount from
 * this activity, sets the result and finishes.
 */
package com.valrador.camera3d.camera.pose;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.camera.ui.HeaderGridView;
import com.valrador.camera3d.util.CameraConstants;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.Arrays;

public class CameraPose1Activity extends BaseActivity implements View.OnClickListener{
	TextView cancelView;
	private HeaderGridView gridView;
	private PoseAdapter adapter;
	/**
	 * True when the CameraFace extra is set; picks the six-button front header over the two-button
	 * back header.
	 */
	private boolean cameraFront;
	private boolean landscape;
	private TextView beautyGroupView;
	private TextView handsomeGroupView;
	private TextView ladybroGroupView;
	private TextView loversGroupView;
	private TextView usGroupView;
	private TextView brotherGroupView;
	private TextView girlGroupView;
	private TextView boyGroupView;
	private View headerView;

	String logTag = CameraPose1Activity.class.getSimpleName();
	/**
	 * The current group's names, read by Pose1ItemClickListener on every click, so replacing this
	 * field changes what a cell resolves to.
	 */
	ArrayList<String> poseNames = null;
	String []poseList = null;
	/**
	 * Grid positions taken by the header row, 3 in portrait and 5 in landscape; item positions are
	 * offset by this count.
	 */
	int headerItemCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and setContentView, because the framework only accepts
		// window features before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		cameraFront = intent.getBooleanExtra("CameraFace", false);
		landscape = intent.getBooleanExtra("isLand", false);
		
		// initViews has to come first because loadPoseList attaches the adapter to the gridView
		// that initViews finds.
		initViews();
		loadPoseList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reapplied on every resume, so the screen keeps the orientation given by the isLand
		// extra.
		if(landscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if(!landscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	private void initViews() {
		if(!landscape) {
			setContentView(R.layout.camera_pose);
			headerItemCount = 3;
		} else {
			setContentView(R.layout.camera_land_pose);
			headerItemCount = 5;
		}
		
		gridView = (HeaderGridView) findViewById(R.id.gv_pose_list);
		cancelView = (TextView) findViewById(R.id.cancel_tv);
		cancelView.setOnClickListener(this);
		if(cameraFront) {
			headerView = LayoutInflater.from(this).inflate(R.layout.camera_pose_grid_header_front, null);
			// Null data and false mark the header row as not selectable.
			gridView.addHeaderView(headerView, null, false);
			
			beautyGroupView = (TextView)headerView.findViewById(R.id.tvGroupBeauty);
			handsomeGroupView = (TextView)headerView.findViewById(R.id.tvGroupHandsome);
			ladybroGroupView = (TextView)headerView.findViewById(R.id.tvGroupLadybro);
			loversGroupView = (TextView)headerView.findViewById(R.id.tvGroupLovers);
			usGroupView = (TextView)headerView.findViewById(R.id.tvGroupUs);
			brotherGroupView = (TextView)headerView.findViewById(R.id.tvGroupBrother);
			
			beautyGroupView.setOnClickListener(this);
			handsomeGroupView.setOnClickListener(this);
			ladybroGroupView.setOnClickListener(this);
			loversGroupView.setOnClickListener(this);
			usGroupView.setOnClickListener(this);
			brotherGroupView.setOnClickListener(this);
			
			// One LayoutParams object is shared by all six buttons, so each gets the same width: a
			// third of screenWidth in portrait or a fifth of screenHeight in landscape, e.g. 1080
			// / 3 = 360 pixels.
			LayoutParams params = beautyGroupView.getLayoutParams();
			if(!landscape) {
				params.width = CameraConstants.screenWidth / 3;
			} else {
				params.width = CameraConstants.screenHeight / 5;
			}
			beautyGroupView.setLayoutParams(params);
			handsomeGroupView.setLayoutParams(params);
			ladybroGroupView.setLayoutParams(params);
			loversGroupView.setLayoutParams(params);
			usGroupView.setLayoutParams(params);
			brotherGroupView.setLayoutParams(params);
		} else {
			headerView = LayoutInflater.from(this).inflate(R.layout.camera_pose_grid_header_back, null);
			gridView.addHeaderView(headerView, null, false);
			
			girlGroupView = (TextView)headerView.findViewById(R.id.tvGroupGirl);
			girlGroupView.setOnClickListener(this);
			boyGroupView = (TextView)headerView.findViewById(R.id.tvGroupBoy);
			boyGroupView.setOnClickListener(this);
			
			// Both back-camera buttons share one LayoutParams and split the width in half, e.g.
			// 1080 / 2 = 540 pixels.
			LayoutParams params = girlGroupView.getLayoutParams();
			if(!landscape) {
				params.width = CameraConstants.screenWidth / 2;
			} else {
				params.width = CameraConstants.screenHeight / 2;
			}
			girlGroupView.setLayoutParams(params);
			boyGroupView.setLayoutParams(params);
		}
	}
	
	private void loadPoseList() {
		// The starting group matches the header: beauty names for the front camera, girls for the
		// back.
		if(cameraFront) {
			poseList = getResources().getStringArray(R.array.pose_list_beauty);
		} else {
			poseList = getResources().getStringArray(R.array.pose_list_girls);
		}
		poseNames = new ArrayList<String>(Arrays.asList(poseList));
		// The adapter is created only once and is then refilled through setPoseNames.
		if(adapter == null) {
			adapter = new PoseAdapter(this, poseNames);
		}
		adapter.setPoseNames(poseNames);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new Pose1ItemClickListener(this));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch(id) {
		// Finishing without setResult leaves the caller with RESULT_CANCELED and no pose.
		case R.id.cancel_tv:
			finish();
			break;
		case R.id.tvGroupGirl:
		case R.id.tvGroupBoy:
		case R.id.tvGroupBeauty:
		case R.id.tvGroupHandsome:
		case R.id.tvGroupLadybro:
		case R.id.tvGroupLovers:
		case R.id.tvGroupUs:
		case R.id.tvGroupBrother:
			selectGroup(id);
			break;
		default:
			break;
		}
	}

	/**
	 * Swaps the grid's contents in place: the adapter stays attached and only its list and the
	 * poseNames field change, so later cell clicks resolve against the new group. An id outside
	 * the eight cases keeps the previous poseList.
	 */
	private void selectGroup(int id) {
		switch(id) {
		case R.id.tvGroupGirl:
			poseList = getResources().getStringArray(R.array.pose_list_girls);
			break;
		case R.id.tvGroupBoy:
			poseList = getResources().getStringArray(R.array.pose_list_boys);
			break;
		case R.id.tvGroupBeauty:
			poseList = getResources().getStringArray(R.array.pose_list_beauty);
			break;
		case R.id.tvGroupHandsome:
			poseList = getResources().getStringArray(R.array.pose_list_handsome);
			break;
		case R.id.tvGroupLadybro:
			poseList = getResources().getStringArray(R.array.pose_list_ladybros);
			break;
		case R.id.tvGroupLovers:
			poseList = getResources().getStringArray(R.array.pose_list_lovers);
			break;
		case R.id.tvGroupUs:
			poseList = getResources().getStringArray(R.array.pose_list_us);
			break;
		case R.id.tvGroupBrother:
			poseList = getResources().getStringArray(R.array.pose_list_brothers);
			break;
		}
		poseNames = new ArrayList<String>(Arrays.asList(poseList));
		adapter.setPoseNames(poseNames);
		adapter.notifyDataSetChanged();
	}
}
