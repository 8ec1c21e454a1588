/*
 * Plays a bundled help video and shows a replay panel when playback ends. It picks one of two raw
 * resources by the device locale's country. The playFromStart flag ties the lifecycle together. On
 * each resume the URI is reloaded, and the video then either starts from the beginning or only
 * seeks while the panel stays visible. Pausing clears the flag, so coming back shows the panel
 * instead of playing again. The replay button sets the flag and calls onResume directly.
 */
package com.valrador.camera3d.camera;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.VideoView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.uo.vn.vrcamera.R;

import java.util.Locale;

public class CameraHelpVideoActivity extends BaseActivity {
	String logTag = "CameraHelpVideoActivity";
	String videoUri ;
	VideoView videoView;
	PressedImageView backButton;
	PressedImageView replayButton;
	View panelView;

	boolean playFromStart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this runs
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_help_video);

		backButton = (PressedImageView) findViewById(R.id.back_area);
		videoView = (VideoView) findViewById(R.id.videoView);
		replayButton = (PressedImageView) findViewById(R.id.replay);
		panelView = findViewById(R.id.panelView);
		
		videoUri = "android.resource://" + getPackageName() + "/2131099649";
		String country = getResources().getConfiguration().locale.getCountry();
		// Only a country equal to Locale.CHINA's selects the first resource; an empty country and
		// every other country select the second, so the default set above is always replaced.
		if(!TextUtils.isEmpty(country)) {
			if(country.equals(Locale.CHINA.getCountry())) {
				videoUri = "android.resource://" + getPackageName() + "/2131099649";
			} else {
				videoUri = "android.resource://" + getPackageName() + "/2131099648";
			}
		} else {
			videoUri = "android.resource://" + getPackageName() + "/2131099648";
		}

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer arg0) {
				Log.i(logTag, "complete, totalTime = "+videoView.getCurrentPosition());
				// With the flag cleared, a later onResume (for example after leaving and
				// returning) keeps the panel shown instead of restarting playback.
				playFromStart = false;
				
				panelView.setVisibility(View.VISIBLE);
				replayButton.setVisibility(View.VISIBLE);
			}
		});
		
		replayButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				playFromStart = true;
				// Reuses onResume to reload the URI, start playback and hide the panel and replay
				// button.
				onResume();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		videoView.setVideoURI(Uri.parse(videoUri));
		
		if(playFromStart) {
			videoView.start();
			
			replayButton.setVisibility(View.GONE);
			panelView.setVisibility(View.GONE);
		} else {
			// Playback is not started here; the view only seeks to 2 ms and the replay panel stays
			// visible until the user taps replay.
			videoView.seekTo(2);
			
			panelView.setVisibility(View.VISIBLE);
			replayButton.setVisibility(View.VISIBLE);
		}		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, even in the middle of playback, makes the next resume show the panel rather
		// than continue playing.
		playFromStart = false;
	}
}
