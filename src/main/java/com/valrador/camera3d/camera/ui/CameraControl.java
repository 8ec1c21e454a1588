/*
 * Keeps a menu bar and a control bar on opposite sides of this RelativeLayout according to the
 * display rotation, swapping sides when the rotation becomes 90 or 270. onFinishInflate looks up
 * both bars, and rotateIfNeeded depends on them. The first attach to a window starts rotation
 * tracking and applies the current rotation. Later configuration changes re-check it. Until that
 * first attach, mPrevRotation holds ROTATION_UNSET, and rotateIfNeeded does nothing.
 */
package com.valrador.camera3d.camera.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.DisplayUtil;
import com.valrador.uo.vn.vrcamera.R;

public class CameraControl extends RelativeLayout {
    private static final String TAG = "CameraControl";
    /**
     * Marks that rotation tracking has not started yet.
     */
    private static final int ROTATION_UNSET = -1;

    View menuBar;
    View controlBar;

    /**
     * Orientation captured at construction; it feeds only the attach-time value that gets logged.
     */
    private int mInitialOrientation;
    private int mPrevRotation = ROTATION_UNSET;
    private boolean mIsLandscape = false;

    public CameraControl(Context context) {
        super(context);
        init();
    }
    public CameraControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CameraControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    private void init() {
        mInitialOrientation = getResources().getConfiguration().orientation;
        DebugLog.logInfo(TAG, "init mInitialOrientation:" + mInitialOrientation);
    }
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        menuBar = findViewById(R.id.menu_bar);
        controlBar = findViewById(R.id.control_bar);
    }
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        DebugLog.logInfo(TAG, "onConfigurationChanged");
        rotateIfNeeded();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the first attach initialises tracking; later reattachments keep the tracked
        // rotation.
        if(mPrevRotation == ROTATION_UNSET) {
            mIsLandscape = DisplayUtil.isLandscape((Activity)getContext());
            if(mIsLandscape) {
                // For example, a landscape display that started in portrait gives 0, and one that
                // started in landscape gives 180.
                mPrevRotation = (mInitialOrientation == Configuration.ORIENTATION_PORTRAIT) ? 0 : 180;
            } else {
                mPrevRotation = (mInitialOrientation == Configuration.ORIENTATION_LANDSCAPE) ? 0 : 270;
            }
            DebugLog.logInfo(TAG, "onAttachedToWindow mPrevRotation:" + mPrevRotation);

            // the computed value is only logged; layout always starts from rotation 0
            mPrevRotation = 0;

            rotateIfNeeded();
        }
    }

    private void rotateIfNeeded() {
        DebugLog.logInfo(TAG, "rotateIfNeeded mPrevRotation:" + mPrevRotation);
        if(mPrevRotation == ROTATION_UNSET)
            return;
        int rotation = DisplayUtil.getDisplayRotation((Activity)getContext());
        DebugLog.logInfo(TAG, "rotateIfNeeded rotation:" + rotation);
        // Adding 360 keeps the difference non-negative: rotation 0 after 270 gives (0 - 270 + 360)
        // % 360 = 90.
        int delta = (rotation - mPrevRotation + 360) % 360;
        if(delta == 0) return;
        if(delta == 180) {
            mPrevRotation = rotation;
        }
        // Only 90 and 270 move the bars, with the menu bar on the left at 90 and on the right at
        // 270; rotations 0 and 180 leave the rules as they were but are still recorded.
        if (rotation == 90) {
            RelativeLayout.LayoutParams menuBarLayoutParams = (RelativeLayout.LayoutParams) menuBar.getLayoutParams();
            menuBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            // The opposite rule must be removed, because a RelativeLayout child aligned to both
            // parent edges stretches across the full width.
            menuBarLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            menuBar.setLayoutParams(menuBarLayoutParams);
            RelativeLayout.LayoutParams controlBarlayoutParams = (RelativeLayout.LayoutParams) controlBar.getLayoutParams();
            controlBarlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            controlBarlayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            controlBar.setLayoutParams(controlBarlayoutParams);
        } else if (rotation == 270) {
            RelativeLayout.LayoutParams menuBarLayoutParams = (RelativeLayout.LayoutParams) menuBar.getLayoutParams();
            menuBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            menuBarLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            menuBar.setLayoutParams(menuBarLayoutParams);
            RelativeLayout.LayoutParams controlBarlayoutParams = (RelativeLayout.LayoutParams) controlBar.getLayoutParams();
            controlBarlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            controlBarlayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            controlBar.setLayoutParams(controlBarlayoutParams);
        }
        // Recording the rotation makes a repeated call with the same rotation return early at
        // delta 0.
        mPrevRotation = rotation;
    }
    /** Returns true when newRotation is oldRotation turned by 90 degrees. */
    public static boolean isRotatedNinetyFrom(int newRotation, int oldRotation) {
        // The modulo wraps 270 plus 90 to 0, so new 0 and old 270 returns true.
        boolean isRotated = newRotation == (oldRotation + 90) % 360;
        return isRotated;
    }
}
