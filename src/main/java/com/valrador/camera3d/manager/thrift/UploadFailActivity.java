/*
 * Shows a grid of items whose upload failed, taken from the "stereolist" serializable extra of the
 * starting intent and displayed through an UploadFailAdapter. A cancel area is wired to
 * CancelClickListener, and the list is emptied when the activity is finishing.
 */
package com.valrador.camera3d.manager.thrift;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.model.ItemInfo;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.List;

public class UploadFailActivity extends BaseActivity {

	private GridView gridView;
	private List<ItemInfo> failedItems;
	private UploadFailAdapter adapter;
	private LinearLayout cancelView;
	private final String logTag = "UploadFailActivity";

	@Override
	protected void onCreate(Bundle arg0) {
		// The no-title feature must be requested before setContentView, so it runs first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		DebugLog.logDebug("UploadFailActivity",
				"oncreateonCreate");
		setContentView(R.layout.gallery_upload_fail_list);

		Intent intent = getIntent();
		failedItems = (ArrayList<ItemInfo>) intent
				.getSerializableExtra("stereolist");
		gridView = (GridView) findViewById(R.id.lv_image_upload_fail);
		adapter = new UploadFailAdapter(this, failedItems);
		gridView.setAdapter(adapter);
		cancelView = (LinearLayout) findViewById(R.id.cancel_tv);
		cancelView.setClickable(true);
		cancelView.setOnClickListener(new CancelClickListener(this));
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// isFinishing tells a real exit from an ordinary pause, so the list survives when another
		// screen only covers this one.
		if (isFinishing()){
			failedItems.clear();
			failedItems = null;
		}
	}
}
