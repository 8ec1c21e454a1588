/*
 * Runs a four-page swipeable guide screen. Each page is a layout inflated into the container,
 * sized from a 1242×2208 design space scaled to the real screen, and faded in; leaving a page
 * fades it, removes it and drops its views. Every touch goes first to onTouchEvent, whose
 * finger-up step picks the neighbouring page, and then to a GestureDetector whose scroll callback
 * records where the drag began and drives live effects on pages 0 and 1. switchPage must run
 * before setCurrentIndicator, because it reads currentPage as the page to hide. Page 3 slides six
 * images into place and wires a click listener to its enter button.
 */
package com.valrador.camera3d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrador.camera3d.util.CommonUtils;
import com.valrador.camera3d.widget.PressedImageView;
import com.valrador.uo.vn.vrcamera.R;
import com.valrador.vn.vrcamera.Sego.AppLauncher;

public class GuideActivity extends Activity {
	/**
	 * Tag used by the Log.e call in hidePage0.
	 */
	String TAG = "GuideActivity";
	LayoutInflater inflater;
	RelativeLayout container;
	/**
	 * Receives every touch from onTouchEvent; its listener is ScrollGestureListener.
	 */
	private GestureDetector gestureDetector;
	/**
	 * One dot per page, taken from the four children of R.id.ll; the disabled dot marks the
	 * current page.
	 */
	private ImageView[] indicators;

	/**
	 * Reference layout size: the positions and sizes in showPage1 and showPage3 are in these units
	 * and are multiplied by screenScaleX or screenScaleY.
	 */
	private final float designWidth = 1242;
	private final float designHeight = 2208;

	/**
	 * Static, so shared by every instance of this activity; set in initScreenMetrics.
	 */
	private static int screenWidth;
	private static int screenHeight;

	PressedImageView closeButton, enterButton;

	float screenScaleX;
	float screenScaleY;

	/**
	 * Index 0–3 of the page on screen; only setCurrentIndicator changes it after initIndicators.
	 */
	int currentPage;
	/**
	 * X where the current drag began, written by onScroll. Zero means "no drag", so a finger-up
	 * after a plain tap, or after a drag that began at x = 0, switches no page.
	 */
	float touchDownX = 0;
	float lastTouchX = 0;

	private AnimationSet fadeInAnimation;
	private AnimationSet fadeOutAnimation;

	private View page0Root;
	private ImageView page0Image1, page0Image2;
	/**
	 * Drag-driven zoom of page0Image1; at least 1 and at most the whole-number ratio of screen
	 * width to base width.
	 */
	private float page0Scale = 1.0f;
	private int page0ImageBaseWidth;
	private int page0ImageBaseHeight;
	/**
	 * Drag-driven alpha of page0Image2, kept in 0..255.
	 */
	private int page0Alpha = 0xFF;
	/**
	 * The layout params object of page0Image1, resized in place by onScroll and reapplied.
	 */
	ViewGroup.LayoutParams page0ImageParams;

	private View page1Root;
	private ImageView page1Image, page1Star, page1Left, page1Right, page1Phone;
	/**
	 * Latest drag offset, current X minus down X; negative when the finger moves left.
	 */
	private float scrollDistance = 0;

	private View page2Root;
	private ImageView page2Image0, page2Image1, page2Snow1, page2Snow2, page2Snow3, page2Snow4, page2Snow5, page2Snow6;

	private View page3Root;
	private ImageView page3Image0, page3Image1, page3Image4, page3Image5, page3Image6, page3Image7, page3Image8,
			page3Image9;
	private int pendingPage;
	String fromActivity = null;;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		Intent intent = getIntent();
		// fromActivity stays null unless the extra is present and non-empty.
		if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("fromActivity"))) {
			fromActivity = intent.getStringExtra("fromActivity");
		}
		container = (RelativeLayout) findViewById(R.id.container);

		gestureDetector = new GestureDetector(this, new ScrollGestureListener(this));
		closeButton = (PressedImageView) findViewById(R.id.closeGuide);
		closeButton.setOnClickListener(new GuideClickListener(this));

		inflater = LayoutInflater.from(this);
		// Order matters: initScreenMetrics must run before showPage0, which reads screenWidth.
		initIndicators();
		initAnimations();
		initScreenMetrics();

		showPage0();
	}

	/**
	 * Needs at least four ImageView children in R.id.ll. Each dot is tagged with its index and
	 * enabled, then the first is disabled to mark page 0.
	 */
	private void initIndicators() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		int count = 4;
		indicators = new ImageView[count];
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = (ImageView) ll.getChildAt(i);
			indicators[i].setEnabled(true);
			indicators[i].setTag(Integer.valueOf(i));
		}
		currentPage = 0;
		indicators[currentPage].setEnabled(false);
	}

	/**
	 * Converts the screen size to design scale. Example: 1080×1920 gives screenScaleX = 1080 /
	 * 1242 ≈ 0.8696 and screenScaleY = 1920 / 2208 ≈ 0.8696.
	 */
	private void initScreenMetrics() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		screenHeight = wm.getDefaultDisplay().getHeight();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenScaleX = screenWidth / designWidth;
		screenScaleY = screenHeight / designHeight;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// touchDownX is non-zero only if onScroll ran during this gesture.
			if (touchDownX != 0) {
				if (event.getX() - touchDownX > 0) {
					// switchPage comes first because it needs the old currentPage as the page to
					// hide.
					switchPage(currentPage, currentPage - 1);
					setCurrentIndicator(currentPage - 1);
				} else {
					switchPage(currentPage, currentPage + 1);
					setCurrentIndicator(currentPage + 1);
				}
				// Reset so the next tap without a drag does not switch pages.
				touchDownX = 0;
			}
		default:
			break;
		}
		// The detector sees each event after the finger-up handling, so onScroll sets touchDownX
		// for the following finger-up.
		return gestureDetector.onTouchEvent(event);
	}

	protected void setCurrentIndicator(int position) {
		// Ignores positions outside 0..3 and the current page. Otherwise it swaps which dot is
		// disabled and stores the new page.
		if (position >= 0 && position <= 3 && currentPage != position) {
			indicators[position].setEnabled(false);
			indicators[currentPage].setEnabled(true);
			currentPage = position;
		}
	}

	/**
	 * Only destPage is range-checked, so srcPage must be the page on screen: each hide method
	 * dereferences the fields its show method set and then nulls them.
	 */
	protected void switchPage(int srcPage, int destPage) {
		if (destPage < 0 || destPage > 3)
			return;

		switch (srcPage) {
		case 0:
			hidePage0();
			break;
		case 1:
			hidePage1();
			break;
		case 2:
			hidePage2();
			break;
		case 3:
			hidePage3();
			break;
		default:
			break;
		}

		switch (destPage) {
		case 0:
			showPage0();
			break;
		case 1:
			showPage1();
			break;
		case 2:
			showPage2();
			break;
		case 3:
			showPage3();
			break;
		default:
			break;
		}
	}

	/**
	 * Two shared sets reused by every page: a 500 ms fade-in that speeds up then slows down, and a
	 * 200 ms accelerating fade-out.
	 */
	private void initAnimations() {
		fadeInAnimation = new AnimationSet(true);
		AlphaAnimation fadeInAlpha = new AlphaAnimation(0f, 1f);
		fadeInAnimation.addAnimation(fadeInAlpha);
		fadeInAnimation.setDuration(500);
		fadeInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		fadeOutAnimation = new AnimationSet(true);
		AlphaAnimation fadeOutAlpha = new AlphaAnimation(1f, 0f);
		fadeOutAnimation.addAnimation(fadeOutAlpha);
		fadeOutAnimation.setDuration(200);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
	}

	/**
	 * Inflates a fresh layout on every visit, so the page starts over each time. The first image
	 * is made square with a side proportional to screen width. Example: 1080 px wide gives
	 * (int)(1080 × 0.25969…) = 280 px, kept as the base size that onScroll scales.
	 */
	private void showPage0() {
		page0Root = inflater.inflate(R.layout.fragment_guide_0, container, false);
		page0Image1 = (ImageView) page0Root.findViewById(R.id.guide0_1);
		page0Image2 = (ImageView) page0Root.findViewById(R.id.guide0_2);
		page0ImageParams = page0Image1.getLayoutParams();
		// The same layout params object is kept in page0ImageParams for onScroll to resize.
		page0ImageParams.width = (int) (screenWidth * 0.25969275786393564);
		page0ImageParams.height = (int) (screenWidth * 0.25969275786393564);
		page0Image1.setLayoutParams(page0ImageParams);
		page0ImageBaseWidth = (int) (screenWidth * 0.25969275786393564);
		page0ImageBaseHeight = (int) (screenWidth * 0.25969275786393564);
		container.addView(page0Root);
		page0Root.startAnimation(fadeInAnimation);
	}

	final void hidePage0() {
		// Fades, detaches the page, recycles each image's drawing-cache bitmap when one exists and
		// is not yet recycled, then nulls the fields. showPage0 rebuilds them.
		page0Root.startAnimation(fadeOutAnimation);
		container.removeView(page0Root);
		// The drawing cache is switched on so that getDrawingCache can return a bitmap to recycle.
		page0Image1.setDrawingCacheEnabled(true);
		Bitmap oldFg = page0Image1.getDrawingCache(true);
		if (oldFg != null && !oldFg.isRecycled()) {
			oldFg.recycle();
		}
		page0Image2.setDrawingCacheEnabled(true);
		Bitmap oldBg = page0Image2.getDrawingCache();
		if (oldBg != null && !oldBg.isRecycled()) {
			oldBg.recycle();
		}
		if (oldBg != null && !oldBg.isRecycled()) {
			Log.e(TAG, "isRecycled = false");
		}
		page0Image1 = null;
		page0Image2 = null;
		page0Root = null;
	}

	/**
	 * Sizes and places the images from design units. Each image's width and height use
	 * screenScaleX, so it keeps its aspect ratio. Example at scale 0.8696: page1Image becomes
	 * 492×492 px and page1Left 759×491 px at x ≈ 58.
	 */
	private void showPage1() {
		ViewGroup.LayoutParams rlparams;
		page1Root = inflater.inflate(R.layout.fragment_guide_1, container, false);
		page1Image = (ImageView) page1Root.findViewById(R.id.guide1_1);

		page1Star = (ImageView) page1Root.findViewById(R.id.guide1_star);
		page1Left = (ImageView) page1Root.findViewById(R.id.guide1_left);
		page1Right = (ImageView) page1Root.findViewById(R.id.guide1_right);
		page1Phone = (ImageView) page1Root.findViewById(R.id.guide1_phone);
		// Fixed vertical offset, CommonUtils.dpToPx with 100, added to every Y on this page.
		int statusBarHeight = CommonUtils.dpToPx(getApplicationContext(), 100);
		rlparams = page1Image.getLayoutParams();
		rlparams.height = (int) (566.0f * screenScaleX);
		rlparams.width = (int) (566.0f * screenScaleX);
		page1Image.setLayoutParams(rlparams);

		rlparams = page1Left.getLayoutParams();
		rlparams.width = (int) (873 * screenScaleX);
		rlparams.height = (int) (565 * screenScaleX);
		// Left and right images share size and Y and differ only in X (67 vs 285 design units).
		// onScroll shows one at a time.
		page1Left.setX(67 * screenScaleX);
		page1Left.setY(235 * screenScaleY + statusBarHeight);
		page1Left.setLayoutParams(rlparams);

		rlparams = page1Right.getLayoutParams();
		rlparams.width = (int) (873 * screenScaleX);
		rlparams.height = (int) (565 * screenScaleX);
		page1Right.setX(285 * screenScaleX);
		page1Right.setY(235 * screenScaleY + statusBarHeight);
		page1Right.setLayoutParams(rlparams);

		rlparams = page1Phone.getLayoutParams();
		rlparams.width = (int) (882 * screenScaleX);
		rlparams.height = (int) (532 * screenScaleX);
		// The phone starts at 61 design units, the same value as startX in onScroll, so the drag
		// begins from here.
		page1Phone.setX(61 * screenScaleX);
		page1Phone.setY(752 * screenScaleX + statusBarHeight);
		page1Phone.setLayoutParams(rlparams);

		container.addView(page1Root);
		page1Root.startAnimation(fadeInAnimation);
	}

	final void hidePage1() {
		// Same teardown as hidePage0 for the five images of page 1; must follow showPage1.
		page1Root.startAnimation(fadeOutAnimation);
		container.removeView(page1Root);
		page1Image.setDrawingCacheEnabled(true);
		page1Star.setDrawingCacheEnabled(true);
		page1Left.setDrawingCacheEnabled(true);
		page1Right.setDrawingCacheEnabled(true);
		page1Phone.setDrawingCacheEnabled(true);
		Bitmap bitmap;
		bitmap = page1Image.getDrawingCache(true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page1Star.getDrawingCache(true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page1Left.getDrawingCache(true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page1Right.getDrawingCache(true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page1Phone.getDrawingCache(true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		page1Image = null;
		page1Star = null;
		page1Left = null;
		page1Right = null;
		page1Phone = null;
		page1Root = null;
	}

	/**
	 * Fades the page in, then gives each of six snow images its own endlessly restarting linear
	 * fall, measured as fractions of the parent's size.
	 */
	private void showPage2() {
		TranslateAnimation anim;
		page2Root = inflater.inflate(R.layout.fragment_guide_2, container, false);
		page2Image0 = (ImageView) page2Root.findViewById(R.id.guide2_0);
		page2Image1 = (ImageView) page2Root.findViewById(R.id.guide2_1);

		page2Snow1 = (ImageView) page2Root.findViewById(R.id.guide2_snow_1);
		page2Snow2 = (ImageView) page2Root.findViewById(R.id.guide2_snow_2);
		page2Snow3 = (ImageView) page2Root.findViewById(R.id.guide2_snow_3);
		page2Snow4 = (ImageView) page2Root.findViewById(R.id.guide2_snow_4);
		page2Snow5 = (ImageView) page2Root.findViewById(R.id.guide2_snow_5);
		page2Snow6 = (ImageView) page2Root.findViewById(R.id.guide2_snow_6);

		container.addView(page2Root);
		page2Root.startAnimation(fadeInAnimation);

		// Snow 1 moves x from 0.3 to 0 of the parent width and y from 0.2 to the full parent
		// height over 5 s.
		anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.3f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.2f, Animation.RELATIVE_TO_PARENT, 1f);
		anim.setDuration(5000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		anim.setInterpolator(new LinearInterpolator());
		page2Snow1.startAnimation(anim);

		// Snow 2 to 5 fall straight down with different start heights (0.2–0.4) and durations
		// (3.5–5 s), so they do not move in step.
		anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.2f, Animation.RELATIVE_TO_PARENT, 1f);
		anim.setDuration(4500);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		anim.setInterpolator(new LinearInterpolator());
		page2Snow2.startAnimation(anim);

		anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.4f, Animation.RELATIVE_TO_PARENT, 1f);
		anim.setDuration(4000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		anim.setInterpolator(new LinearInterpolator());
		page2Snow3.startAnimation(anim);

		anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.3f, Animation.RELATIVE_TO_PARENT, 1f);
		anim.setDuration(3500);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		anim.setInterpolator(new LinearInterpolator());
		page2Snow4.startAnimation(anim);

		anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.2f, Animation.RELATIVE_TO_PARENT, 1f);
		anim.setDuration(5000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		anim.setInterpolator(new LinearInterpolator());
		page2Snow5.startAnimation(anim);

		// Snow 6 drifts sideways from −0.2 to 0.2 of the parent width while falling from 0.1.
		anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.2f, Animation.RELATIVE_TO_PARENT, 0.2f,
				Animation.RELATIVE_TO_PARENT, 0.1f, Animation.RELATIVE_TO_PARENT, 1f);
		anim.setDuration(4000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);
		anim.setInterpolator(new LinearInterpolator());
		page2Snow6.startAnimation(anim);
	}

	final void hidePage2() {
		// Same teardown pattern for the two pictures and six snow images of page 2; must follow
		// showPage2.
		page2Root.startAnimation(fadeOutAnimation);
		container.removeView(page2Root);
		page2Image0.setDrawingCacheEnabled(true);
		page2Image1.setDrawingCacheEnabled(true);

		page2Snow1.setDrawingCacheEnabled(true);
		page2Snow2.setDrawingCacheEnabled(true);
		page2Snow3.setDrawingCacheEnabled(true);
		page2Snow4.setDrawingCacheEnabled(true);
		page2Snow5.setDrawingCacheEnabled(true);
		page2Snow6.setDrawingCacheEnabled(true);
		Bitmap bitmap;
		bitmap = page2Image0.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page2Image1.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page2Snow1.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page2Snow2.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page2Snow3.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page2Snow4.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page2Snow5.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page2Snow6.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		page2Image0 = null;
		page2Image1 = null;
		page2Snow1 = null;
		page2Snow2 = null;
		page2Snow3 = null;
		page2Snow4 = null;
		page2Snow5 = null;
		page2Snow6 = null;
		page2Root = null;
	}

	/**
	 * The page is attached and fading in before its six images are sized and given slide-in
	 * animations. Each lands at a design point, scaled and shifted down by a fixed offset.
	 */
	private void showPage3() {
		ViewGroup.LayoutParams rlparams;
		page3Root = inflater.inflate(R.layout.fragment_guide_3, container, false);
		enterButton = (PressedImageView) page3Root.findViewById(R.id.enterBtn);
		// Smaller fixed vertical offset (80) than page 1, added to each target Y.
		int statusBarHeight = CommonUtils.dpToPx(getApplicationContext(), 80);
		page3Image1 = (ImageView) page3Root.findViewById(R.id.guide3_1);

		page3Image0 = (ImageView) page3Root.findViewById(R.id.guide3_0);

		page3Image4 = (ImageView) page3Root.findViewById(R.id.guide3_4);
		page3Image5 = (ImageView) page3Root.findViewById(R.id.guide3_5);
		page3Image6 = (ImageView) page3Root.findViewById(R.id.guide3_6);
		page3Image7 = (ImageView) page3Root.findViewById(R.id.guide3_7);
		page3Image8 = (ImageView) page3Root.findViewById(R.id.guide3_8);
		page3Image9 = (ImageView) page3Root.findViewById(R.id.guide3_9);

		// enterButton is looked up again on every visit, so the listener is attached to the
		// current layout's button.
		enterButton.setOnClickListener(new GuideSkipClickListener(this));

		container.addView(page3Root);
		page3Root.startAnimation(fadeInAnimation);

		// The only image here sized with both scales, so its aspect ratio follows the screen's.
		rlparams = page3Image0.getLayoutParams();
		rlparams.width = (int) (1054.0 * screenScaleX);
		rlparams.height = (int) (1258.0 * screenScaleY);
		page3Image0.setLayoutParams(rlparams);

		// One fade-in shared by all six sets, kept at its final value by fill-after.
		AlphaAnimation alpha1 = new AlphaAnimation(0, 1);
		alpha1.setFillAfter(true);

		rlparams = page3Image8.getLayoutParams();
		rlparams.width = (int) (229 * screenScaleX);
		rlparams.height = (int) (229 * screenScaleX);
		page3Image8.setLayoutParams(rlparams);

		// Moves from an offset of (10, 10) px to an offset that puts the image's centre at the
		// scaled design point. Example at scale 0.8696, width 199: end x = 618 × 0.8696 − 199 / 2
		// = 537.4 − 99 = 438.4 px.
		TranslateAnimation anim1 = new TranslateAnimation(Animation.ABSOLUTE, 10, Animation.ABSOLUTE,
				(618 * screenScaleX - rlparams.width / 2), Animation.ABSOLUTE, 10, Animation.ABSOLUTE,
				(299 * screenScaleY + statusBarHeight - rlparams.height / 2));
		anim1.setDuration(1000);
		anim1.setFillAfter(true);
		anim1.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(anim1);
		set.addAnimation(alpha1);
		set.setFillAfter(true);
		// The listener sits on the 1000 ms set, the longest of the six durations here (1000, 800,
		// 600, 400, 200, 500 ms), so it fires once every slide has ended.
		set.setAnimationListener(new EnterAnimationListener(this));
		// setAnimation lets the animation start when the view is next drawn instead of starting it
		// now.
		page3Image8.setAnimation(set);

		rlparams = page3Image4.getLayoutParams();
		rlparams.width = (int) (219 * screenScaleX);
		rlparams.height = (int) (219 * screenScaleX);
		page3Image4.setLayoutParams(rlparams);
		// The next five images follow the same pattern with their own sizes, target points and
		// durations.
		TranslateAnimation anim2 = new TranslateAnimation(Animation.ABSOLUTE, 10, Animation.ABSOLUTE,
				(854 * screenScaleX - rlparams.width / 2), Animation.ABSOLUTE, 10, Animation.ABSOLUTE,
				(60 * screenScaleY + statusBarHeight - rlparams.height / 2));
		anim2.setDuration(800);
		anim2.setFillAfter(true);
		anim2.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimationSet set2 = new AnimationSet(true);
		set2.addAnimation(anim2);
		set2.addAnimation(alpha1);
		set2.setFillAfter(true);
		page3Image4.setAnimation(set2);

		rlparams = page3Image5.getLayoutParams();
		rlparams.width = (int) (198 * screenScaleX);
		rlparams.height = (int) (198 * screenScaleX);
		page3Image5.setLayoutParams(rlparams);
		TranslateAnimation anim3 = new TranslateAnimation(Animation.ABSOLUTE, 10, Animation.ABSOLUTE,
				(618 * screenScaleX - rlparams.width / 2), Animation.ABSOLUTE, 10, Animation.ABSOLUTE,
				(904 * screenScaleY + statusBarHeight - rlparams.height / 2));
		anim3.setDuration(600);
		anim3.setFillAfter(true);
		anim3.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimationSet set3 = new AnimationSet(true);
		set3.addAnimation(anim3);
		set3.addAnimation(alpha1);
		set3.setFillAfter(true);
		page3Image5.setAnimation(set3);

		rlparams = page3Image6.getLayoutParams();
		rlparams.width = (int) (280 * screenScaleX);
		rlparams.height = (int) (280 * screenScaleX);
		page3Image6.setLayoutParams(rlparams);
		TranslateAnimation anim4 = new TranslateAnimation(Animation.ABSOLUTE, 10, Animation.ABSOLUTE,
				(992 * screenScaleX - rlparams.width / 2), Animation.ABSOLUTE, 10, Animation.ABSOLUTE,
				(540 * screenScaleY + statusBarHeight - rlparams.height / 2));
		anim4.setDuration(400);
		anim4.setFillAfter(true);
		anim4.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimationSet set4 = new AnimationSet(true);
		set4.addAnimation(anim4);
		set4.addAnimation(alpha1);
		set4.setFillAfter(true);
		page3Image6.setAnimation(set4);

		rlparams = page3Image7.getLayoutParams();
		rlparams.width = (int) (193 * screenScaleX);
		rlparams.height = (int) (193 * screenScaleX);
		page3Image7.setLayoutParams(rlparams);
		TranslateAnimation anim5 = new TranslateAnimation(Animation.ABSOLUTE, 10, Animation.ABSOLUTE,
				(272 * screenScaleX - rlparams.width / 2), Animation.ABSOLUTE, 10, Animation.ABSOLUTE,
				(389 * screenScaleY + statusBarHeight - rlparams.height / 2));
		anim5.setDuration(200);
		anim5.setFillAfter(true);
		anim5.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimationSet set5 = new AnimationSet(true);
		set5.addAnimation(anim5);
		set5.addAnimation(alpha1);
		set5.setFillAfter(true);
		page3Image7.setAnimation(set5);

		rlparams = page3Image9.getLayoutParams();
		rlparams.width = (int) (229 * screenScaleX);
		rlparams.height = (int) (229 * screenScaleX);
		page3Image9.setLayoutParams(rlparams);
		TranslateAnimation anim6 = new TranslateAnimation(Animation.ABSOLUTE, 10, Animation.ABSOLUTE,
				(246 * screenScaleX - rlparams.width / 2), Animation.ABSOLUTE, 10, Animation.ABSOLUTE,
				(662 * screenScaleY + statusBarHeight - rlparams.height / 2));
		anim6.setDuration(500);
		anim6.setFillAfter(true);
		anim6.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimationSet set6 = new AnimationSet(true);
		set6.addAnimation(anim6);
		set6.addAnimation(alpha1);
		set6.setFillAfter(true);
		page3Image9.setAnimation(set6);
	}

	final void hidePage3() {
		// Same teardown pattern for the eight images of page 3; must follow showPage3.
		page3Root.startAnimation(fadeOutAnimation);
		container.removeView(page3Root);
		page3Image0.setDrawingCacheEnabled(true);
		page3Image1.setDrawingCacheEnabled(true);
		page3Image4.setDrawingCacheEnabled(true);
		page3Image5.setDrawingCacheEnabled(true);
		page3Image6.setDrawingCacheEnabled(true);
		page3Image7.setDrawingCacheEnabled(true);
		page3Image8.setDrawingCacheEnabled(true);
		page3Image9.setDrawingCacheEnabled(true);
		Bitmap bitmap;
		bitmap = page3Image0.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		bitmap = page3Image1.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page3Image4.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page3Image5.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page3Image6.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page3Image7.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page3Image8.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = page3Image9.getDrawingCache();
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		page3Image0 = null;
		page3Image1 = null;
		page3Image4 = null;
		page3Image5 = null;
		page3Image6 = null;
		page3Image7 = null;
		page3Image8 = null;
		page3Image9 = null;
		page3Root = null;
	}

	/**
	 * The back key skips the default Activity handling; AppLauncher.launch(this) runs instead.
	 */
	@Override
	public void onBackPressed() {
		AppLauncher.launch(this);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Turns drag movement into live effects on the current page and records the drag's start for
	 * onTouchEvent.
	 */
	class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
		private Context context;

		ScrollGestureListener(Context context) {
			super();
			this.context = context;
		}

		@Override
		public boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY) {
			touchDownX = down.getX();
			scrollDistance = e.getX() - down.getX();
			if (currentPage == 0) {
				// Dragging left enlarges the image. Example: base 280, drag −140 gives 1 + 0.5 =
				// 1.5; dragging right is clamped back to 1.
				page0Scale = 1 - scrollDistance / page0ImageBaseWidth;
				page0Scale = Math.max(page0Scale, 1);
				// The cap uses integer division: 1080 / 280 = 3, so the image grows to at most
				// three times its base.
				page0Scale = Math.min(page0Scale, screenWidth / page0ImageBaseWidth);
				page0ImageParams.width = (int) (page0ImageBaseWidth * page0Scale);
				page0ImageParams.height = (int) (page0ImageBaseHeight * page0Scale);
				page0Image1.setLayoutParams(page0ImageParams);
				// Dragging left fades the second image. Example: drag −100 gives alpha 155; drags
				// beyond −255 give 0, and dragging right stays at 255.
				page0Alpha = (int) scrollDistance + 0xFF;
				page0Alpha = Math.max(0, page0Alpha);
				page0Alpha = Math.min(page0Alpha, 0xFF);
				page0Image2.setImageAlpha(page0Alpha);
			} else if (currentPage == 1) {
				// The phone follows twice the drag, limited to startX..endX. Example at scale
				// 0.8696: startX ≈ 53, endX ≈ 243.5; a drag of −50 puts it at ≈ 153.
				float startX = 61 * screenScaleX;
				float endX = 280 * screenScaleX;
				float phoneX = page1Phone.getX();
				phoneX = Math.max(startX, startX - scrollDistance * 2);
				phoneX = Math.min(endX, phoneX);
				page1Phone.setX(phoneX);
				// Past the midpoint (170 design units, ≈ 147.8 px at that scale) the right image
				// replaces the left one.
				if (phoneX >= 170 * screenScaleX) {
					page1Left.setVisibility(View.GONE);
					page1Right.setVisibility(View.VISIBLE);
				} else {
					page1Right.setVisibility(View.GONE);
					page1Left.setVisibility(View.VISIBLE);
				}
			}
			// Returning false does not stop onTouchEvent's own handling of the event.
			return false;
		}
	}

}
