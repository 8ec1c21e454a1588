/*
 * Shows a three-page image guide, switching pages by horizontal swipes and marking the current
 * page in a row of dot views. The gesture detector's onScroll records where a drag began, and
 * onTouchEvent compares that with the lift-off point to move one page back or forward. Swiping
 * past the last page ends the guide, and how it exits depends on the fromActivity extra.
 */
package com.valrador.camera3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.uo.vn.vrcamera.R;
import com.valrador.vn.vrcamera.Sego;

public class VRGuideActivity extends Activity {

	String logTag = "VRGuideActivity";
	private final float referenceHeight = 2208, referenceWidth = 1242;

	/**
	 * lastScrollX holds the X where the current drag began; 0 means no drag since the last
	 * lift-off.
	 */
	float lastScrollX = 0, lastScrollY = 0;
	float startX, startY;

	LayoutInflater inflater;

	private GestureDetector gestureDetector;

	private int[] guideImages = { R.drawable.vr_guide_1,
			R.drawable.vr_guide_2, R.drawable.vr_guide_3 };

	RelativeLayout container;
	PressedImageView closeButton;
	String fromActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which installs the window decor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide);
		Intent intent = getIntent();
		if (intent != null
				&& (!TextUtils.isEmpty(intent.getStringExtra("fromActivity")))) {
			fromActivity = intent.getStringExtra("fromActivity");
		}
		container = (RelativeLayout) findViewById(R.id.container);

		gestureDetector = new GestureDetector(this, new GuideGestureListener(
				this));

		closeButton = (PressedImageView) findViewById(R.id.closeGuide);
		closeButton.setOnClickListener(new VRGuideClickListener(this));
		inflater = LayoutInflater.from(this);
		// initDots needs the layout already set and expects the ll row to have at least as many
		// children as guideImages.
		initDots();
		initAnimations();

		container.setBackgroundResource(guideImages[0]);
	}

	class GuideGestureListener extends GestureDetector.SimpleOnGestureListener {
		private Context context;

		GuideGestureListener(Context context) {
			this.context = context;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// e1 is the down event, so every scroll callback of one drag writes the same start X;
			// returning false leaves the scroll unconsumed.
			lastScrollX = e1.getX();
			return false;
		}
	}

	final void finishGuide() {
		// An empty extra means the guide opened by itself: it records that the guide was seen and
		// opens the main screen. From AboutActivity it only closes, and any other value leaves it
		// open.
		if (TextUtils.isEmpty(fromActivity)) {
			PrefsHelper.putBoolean(this, "pref_show_guide_key", false);
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), VRMainActivity.class);
			startActivity(intent);
			finish();
		} else if (fromActivity.equals("AboutActivity")) {
			finish();
		}
	}

	private ImageView[] dotViews;

	private int currentIndex;

	private void initDots() {

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dotViews = new ImageView[guideImages.length];

		// 循环取得小点图片
		for (int i = 0; i < guideImages.length; i++) {
			dotViews[i] = (ImageView) ll.getChildAt(i);
			dotViews[i].setEnabled(true);// 都设为灰色
			dotViews[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentIndex = 0;
		dotViews[currentIndex].setEnabled(false);// 设置为白色，即选中状态
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only a lift-off after a drag counts. Down at 600 and up at 200 gives -400, so the
			// next page shows; a positive difference means the finger moved right and goes back a
			// page.
			if (lastScrollX != 0) {
				float currentScrollX = event.getX() - lastScrollX;
				if (currentScrollX > 0) {
					// switchPage runs first; selectDot then ignores indices out of range, so at
					// either end the dots stay where they are.
					switchPage(currentIndex, currentIndex - 1);
					selectDot(currentIndex - 1);
				} else {
					switchPage(currentIndex, currentIndex + 1);
					selectDot(currentIndex + 1);
				}
				lastScrollX = 0;
			}
		}
		return gestureDetector.onTouchEvent(event);
	}

	protected void selectDot(int position) {
		if (position < 0 || position > guideImages.length - 1
				|| currentIndex == position) {
			return;
		}

		dotViews[position].setEnabled(false);// 选中位置的小点设为白色
		dotViews[currentIndex].setEnabled(true);// 之前的设为灰色
		currentIndex = position;

	}

	protected void switchPage(int oldIndex, int newIndex) {
		if (newIndex < 0) {
			return;
		} else if (newIndex > guideImages.length - 1) {
			// Moving past the last page ends the guide instead of showing a page.
			finishGuide();
			return;
		} else {
			container.setBackgroundResource(guideImages[newIndex]);
		}
	}

	private AnimationSet fadeInAnimation;
	private AnimationSet fadeOutAnimation;

	private void initAnimations() {
		// Fade-in goes from alpha 0 to 1 over 500 ms; fade-out goes from 1 to 0 over 200 ms,
		// speeding up.
		fadeInAnimation = new AnimationSet(true);
		AlphaAnimation fadeInAlphaAnimation = new AlphaAnimation(0.0f, 1);
		fadeInAnimation.addAnimation(fadeInAlphaAnimation);
		fadeInAnimation.setDuration(500);
		fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		fadeOutAnimation = new AnimationSet(true);
		AlphaAnimation fadeOutAlphaAnimation = new AlphaAnimation(1, 0.0f);
		fadeOutAnimation.addAnimation(fadeOutAlphaAnimation);
		fadeOutAnimation.setDuration(200);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
	}

	@Override
	public void onBackPressed() {
		Sego.AppLauncher.launch(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
