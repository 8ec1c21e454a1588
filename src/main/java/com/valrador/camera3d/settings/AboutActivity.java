/*
 * Shows the About screen, whose rows each open another screen through one shared click handler
 * that switches on the clicked view's id; the back area finishes the activity.
 */
package com.valrador.camera3d.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.valrador.camera3d.VRGuideActivity;
import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.camera.CameraHelpVideoActivity;
import com.valrador.camera3d.widget.BackView;
import com.valrador.loginsdk.activity.UserAgreementActivity;
import com.valrador.uo.vn.vrcamera.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	String tag = "AboutActivity";
	RelativeLayout versionLayout,welcomeLayout, agreementLayout, help3DLayout;
	BackView backView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be removed before any content is set, or the framework throws,
		// so this comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about1);
		initViews();
	}

	private void initViews(){
		backView = (BackView)findViewById(R.id.back_area);
		versionLayout = (RelativeLayout)findViewById(R.id.aboutVersionLayout);
		welcomeLayout = (RelativeLayout) findViewById(R.id.welcomeLayout);
		agreementLayout = (RelativeLayout) findViewById(R.id.agreementLayout);
		help3DLayout = (RelativeLayout) findViewById(R.id.help3DLayout);

		// Every view registered here routes to onClick below, so a view added here needs a
		// matching case there; an id with no case does nothing.
		backView.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		welcomeLayout.setOnClickListener(this);
		agreementLayout.setOnClickListener(this);
		help3DLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch(view.getId()){
			case R.id.back_area:
				finish();
				break;
			case R.id.aboutVersionLayout:
				intent = new Intent(getApplicationContext(),AboutVersionActivity.class);
				startActivity(intent);
				break;
			case R.id.welcomeLayout:
				intent = new Intent(getApplicationContext(),VRGuideActivity.class);
				// Marks the launch as coming from this screen.
				intent.putExtra("fromActivity","AboutActivity");
				startActivity(intent);
				break;
			case R.id.agreementLayout:
				intent = new Intent(getApplicationContext(),UserAgreementActivity.class);
				startActivity(intent);
				break;
			case R.id.help3DLayout:
				intent = new Intent(getApplicationContext(),CameraHelpVideoActivity.class);
				startActivity(intent);
				break;
		}

	}
}
