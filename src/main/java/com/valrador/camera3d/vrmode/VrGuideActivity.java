/*
 * Guide screen that follows the device's tilt. A sensor listener stores each reading in angle and
 * posts messages to a handler. isLandscapeAngle turns that angle into a choice between a cached
 * portrait layout with a help button and a freshly inflated landscape layout with matching left
 * and right halves. The frame animations play on the two halves' image views, so they need the
 * landscape layout to be showing. The listener is enabled in onCreate and onResume and disabled in
 * onPause.
 */
package com.valrador.camera3d.vrmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.mojing.MojingSurfaceView;
import com.valrador.camera3d.model.StereoImageItem;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.vrmode.orientation.HeadTracker;
import com.valrador.camera3d.vrmode.orientation.OrientationSensorListener;
import com.valrador.camera3d.vrmode.render.PlayerController;
import com.valrador.camera3d.widget.EffectAnimator;
import com.valrador.uo.vn.vrcamera.R;
import com.valrador.vn.vrcamera.Sego.AppLauncher;

import java.util.ArrayList;

/**
 * Implements HeadTracker.TrackerCallback, but its onUpdate ignores every update.
 */
public class VrGuideActivity extends Activity implements HeadTracker.TrackerCallback {
	String tag = "VrGuideActivity";

	/**
	 * 53 frames, loading00 to loading52, played by startLoading with animationListener attached.
	 */
	public static final int[] LOADING_FRAMES = {
		R.drawable.vr_loading00,
		R.drawable.vr_loading01,
		R.drawable.vr_loading02,
		R.drawable.vr_loading03,
		R.drawable.vr_loading04,
		R.drawable.vr_loading05,
		R.drawable.vr_loading06,
		R.drawable.vr_loading07,
		R.drawable.vr_loading08,
		R.drawable.vr_loading09,
		R.drawable.vr_loading10,
		R.drawable.vr_loading11,
		R.drawable.vr_loading12,
		R.drawable.vr_loading13,
		R.drawable.vr_loading14,
		R.drawable.vr_loading15,
		R.drawable.vr_loading16,
		R.drawable.vr_loading17,
		R.drawable.vr_loading18,
		R.drawable.vr_loading19,
		R.drawable.vr_loading20,
		R.drawable.vr_loading21,
		R.drawable.vr_loading22,
		R.drawable.vr_loading23,
		R.drawable.vr_loading24,
		R.drawable.vr_loading25,
		R.drawable.vr_loading26,
		R.drawable.vr_loading27,
		R.drawable.vr_loading28,
		R.drawable.vr_loading29,
		R.drawable.vr_loading30,
		R.drawable.vr_loading31,
		R.drawable.vr_loading32,
		R.drawable.vr_loading33,
		R.drawable.vr_loading34,
		R.drawable.vr_loading35,
		R.drawable.vr_loading36,
		R.drawable.vr_loading37,
		R.drawable.vr_loading38,
		R.drawable.vr_loading39,
		R.drawable.vr_loading40,
		R.drawable.vr_loading41,
		R.drawable.vr_loading42,
		R.drawable.vr_loading43,
		R.drawable.vr_loading44,
		R.drawable.vr_loading45,
		R.drawable.vr_loading46,
		R.drawable.vr_loading47,
		R.drawable.vr_loading48,
		R.drawable.vr_loading49,
		R.drawable.vr_loading50,
		R.drawable.vr_loading51,
		R.drawable.vr_loading52,
	};

	/**
	 * Five copies of the first frame, so the animator runs but shows a still picture.
	 */
	public static final int[] STILL_FRAMES = {
		R.drawable.vr_loading00,
		R.drawable.vr_loading00,
		R.drawable.vr_loading00,
		R.drawable.vr_loading00,
		R.drawable.vr_loading00,
	};
    
    /**
     * One of these two values is stored in currentOrientation each time isLandscapeAngle runs.
     */
    private static final String ORIENTATION_PORT = "PORT";
    private static final String ORIENTATION_LAND = "LAND";
    
    /**
     * The handler's message codes; onResume posts the literal 3, which equals MSG_RESUME_DELAYED.
     */
    private static final int MSG_POSITION = 1;
    private static final int MSG_STATE = 2;
    private static final int MSG_RESUME_DELAYED = 3;

    ArrayList<StereoImageItem> imageList = null;
    private ImageView helpButton;
    String savedOrientation = null;
    String currentOrientation = null;
    /**
     * onCreate always overwrites this initial value with the "position" extra, which defaults to
     * 0.
     */
    int countdown = 1;
    /**
     * Written by GuideStateListener just before it posts MSG_POSITION; isLandscapeAngle reads it.
     */
    int angle=0;
    boolean isLandscape=false;
    
    /**
     * These six views are set only by showLandscapeLayout and reset to null by showPortraitLayout.
     */
    TextView leftTimeView;
    TextView rightTimeView;
    TextView leftHintView;
    TextView rightHintView;
    private View portLayout = null;
    private ViewGroup container = null;

    MojingSurfaceView surfaceView;
    private EffectAnimator animator;
    ImageView leftAnimationView;
    ImageView rightAnimationView;

    PlayerController playerController;
    protected Runnable timeoutTask;
    GuideStateListener stateListener;
    /**
     * Attached only while the loading frames play; still frames run without a listener.
     */
    private EffectAnimator.AnimationListener animationListener = new VrGuideStepListener(this);
    
    Handler handler = new VrGuideHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Unchecked cast of the serialized extra; it stays null when the intent carries no
        // "imagelist".
        imageList = (ArrayList<StereoImageItem>)getIntent().getSerializableExtra("imagelist");
        countdown = intent.getIntExtra("position", 0);

        stateListener = new GuideStateListener(this);
        stateListener.enable();
        
        getWindow().setFormat(PixelFormat.RGB_565);
        WakeLockHelper.acquireScreenWakeLock(this);

        // No setContentView call is made; each layout is added to this content frame by hand.
        container = (ViewGroup) findViewById(android.R.id.content);
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        stateListener.enable();

    	// Waits 100 ms after resuming before the handler gets MSG_RESUME_DELAYED.
    	handler.sendEmptyMessageDelayed(3, 100);
    }
    
    protected void onPause() {
    	super.onPause();

        // Stops sensor callbacks, so no orientation messages are posted while the activity is
        // paused.
        stateListener.disable();
    }
    
    public void onUpdate(float[] headtracker, float[] currentHeading, boolean mNeedUpdateAngle) {

    }

    /**
     * stopAnimation discards the previous animator first, and the listener is attached after
     * playFrames so it lands on the new animator.
     */
    public void startLoading() {
    	stopAnimation();
        playFrames(LOADING_FRAMES);
        setAnimationListener(animationListener);
    }
    
    public void showStillFrames() {
    	stopAnimation();
        playFrames(STILL_FRAMES);
        setAnimationListener(null);
    }

    /**
     * Builds a new animator over both image views; these views are non-null only after
     * showLandscapeLayout has run.
     */
    private void playFrames(int[] frames) {
        animator = EffectAnimator.create(leftAnimationView, rightAnimationView);
		animator.reset();
		animator.stop();
        
        // For an empty frame set only the left view is hidden and nothing is started, though
        // animator still holds the new instance.
        if (EffectResources.isEmptyResources(frames)) {
        	leftAnimationView.setVisibility(View.GONE);
        } else {
            animator.setFrames(frames, 50);
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            setAnimationListener(null);
            animator.stop();
            animator.reset();
            // With animator null, setAnimationListener does nothing until playFrames runs again.
            animator = null;
        }
    }

    private void setAnimationListener(EffectAnimator.AnimationListener listener) {
        if (animator != null) {
            animator.setListener(listener);
        }
    }
    
    final void applyOrientation() {
    	if (isLandscapeAngle()) {
        	showLandscapeLayout();    		
        } else {
        	showPortraitLayout();    		
        }
    }

    /**
     * The portrait view is inflated and its help button wired only on the first call, then reused
     * on later calls.
     */
    final void showPortraitLayout() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (portLayout == null) {
	        portLayout = View.inflate(this.getApplicationContext(), R.layout.vr_guide_port, null);

	        helpButton = (ImageView) portLayout.findViewById(R.id.vr_button_help);
	        helpButton.setOnClickListener(new VrGuideHelpClickListener(this));
        }
        // The animations live on the landscape views about to be dropped, so they are stopped
        // first.
        stopAnimation();
        
        isLandscape = false;
        leftTimeView = null;
        rightTimeView = null;
        leftHintView = null;
        rightHintView = null;
        leftAnimationView = null;
        rightAnimationView = null;

        // Removing all views also detaches the cached portLayout from any earlier placement;
        // adding a view that still has a parent would throw IllegalStateException.
        container.removeAllViews();
        container.addView(portLayout);

        helpButton.requestFocus();
    }
    
    /**
     * Unlike the portrait view, this layout is inflated anew on every call and any running
     * animation is left untouched.
     */
    private void showLandscapeLayout() {
    	container.removeAllViews();
    	View view = View.inflate(this.getApplicationContext(), R.layout.vr_guide_land2, null);
    	container.addView(view);

    	// Both halves use the same child ids, so each lookup is scoped to its own half.
    	RelativeLayout leftPart = (RelativeLayout)view.findViewById(R.id.left_part);
    	RelativeLayout rightPart = (RelativeLayout)view.findViewById(R.id.right_part);

    	leftAnimationView = (ImageView)leftPart.findViewById(R.id.image_animation);
        rightAnimationView = (ImageView)rightPart.findViewById(R.id.image_animation);

        TextView button = (TextView)leftPart.findViewById(R.id.exit_button);
        // The two exit buttons get different listeners: VrGuideCloseClickListener on the left and
        // VrGuideFinishClickListener on the right.
        button.setOnClickListener(new VrGuideCloseClickListener(this));

        button = (TextView)rightPart.findViewById(R.id.exit_button);
        button.setOnClickListener(new VrGuideFinishClickListener(this));

        leftTimeView = (TextView) leftPart.findViewById(R.id.text_time);
        rightTimeView = (TextView) rightPart.findViewById(R.id.text_time);
        
        leftHintView = (TextView) leftPart.findViewById(R.id.text_hint);
        rightHintView = (TextView) rightPart.findViewById(R.id.text_hint);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Only 260 to 280 inclusive counts as landscape, so 270 gives LAND and 259 or 281 gives PORT;
     * as a side effect it also sets currentOrientation.
     */
    final boolean isLandscapeAngle() {
        final boolean landscape;
    	if (angle >= 260 && angle <= 280) {
    		currentOrientation = VrGuideActivity.ORIENTATION_LAND;
			landscape = true;
    	} else {
    		currentOrientation = VrGuideActivity.ORIENTATION_PORT;
			landscape = false;
    	}
		return landscape;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back launches AppLauncher instead of finishing this activity.
        AppLauncher.launch(this);
    }

    /**
     * As an inner class it writes the outer activity's angle and posts to its handler.
     */
    private class GuideStateListener extends OrientationSensorListener {
    	public GuideStateListener(Context context) {
			super(context);
		}
    	@Override
    	public void onOrientationChanged(int orientation) {
            angle = orientation;
            handler.sendEmptyMessage(MSG_POSITION);    		
    	}    	
    	@Override
    	public void onFlatChanged(boolean isFlat) {
            Message message = new Message();
            message.what = MSG_STATE;
            // arg1 carries the flat state as 1 for flat and 0 otherwise.
            if (isFlat)
            	message.arg1 = 1;
            else
            	message.arg1 = 0;
            handler.sendMessage(message);
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
