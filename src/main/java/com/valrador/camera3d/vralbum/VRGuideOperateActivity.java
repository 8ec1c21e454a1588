/*
 * Shows a full-screen guide image. On the first tap, or on a center or right d-pad key, it swaps
 * the image for an inflated hint view and posts dismissRunnable after one second. guideShowing
 * gates the touch path so only the first tap swaps views, and resetHint clears it. onStop removes
 * any pending dismissRunnable so it cannot run after the screen stops. openAlbumActivity moves on
 * to VRAlbumActivity and finishes this screen.
 */
package com.valrador.camera3d.vralbum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.uo.vn.vrcamera.R;

public class VRGuideOperateActivity extends BaseActivity {
    String TAG = "VRGuideOperateActivity";
    RelativeLayout container;
    TextView guideText;
    SpannableString hintText;
    String hintTemplate;
    /**
     * Number formatted into the hint template; resetHint reads it again each time.
     */
    int hintCount = 3;

    ImageView guideImage;
    View guideView;
    Handler handler = new Handler();
    boolean guideShowing;
    Runnable dismissRunnable = new CountdownTask(this);

    public static final String SHOW_OPERATE_GUIDE_KEY = "pref_show_operate_guide_key";

    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_guide_operate);
        inflater = LayoutInflater.from(this);
        container = (RelativeLayout) findViewById(R.id.container);

        hintTemplate = getResources().getString(R.string.vr_input_phone);
        hintText = new SpannableString(String.format(
                hintTemplate, hintCount));
        // Doubles the size of only the first character, from index 0 up to 1, so the formatted
        // text must not be empty.
        hintText.setSpan(new RelativeSizeSpan(2f), 0, 1, 0x21);

        showGuide();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(dismissRunnable);
    }

    private void showGuide() {
        guideShowing = true;
        // Inflated without a parent, so it is not shown until a tap or key adds it to container.
        guideView = inflater.inflate(R.layout.vr_guide_operate_view, null);
        guideText = (TextView) guideView.findViewById(R.id.textView);
        /* Set background image */
        guideImage = new ImageView(this);
        guideImage.setImageResource(R.drawable.vr_guide_operate_1);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        guideImage.setLayoutParams(params);
        container.addView(guideImage);
    }

    final void resetHint() {
        // Rebuilt rather than reused so the text reflects the current hintCount; clearing
        // guideShowing stops further taps from repeating the swap.
        hintText = new SpannableString(String.format(
                hintTemplate, hintCount));
        hintText.setSpan(new RelativeSizeSpan(2f), 0, 1, 0x21);
        guideText.setText(hintText);
        guideShowing = false;
    }

    final void openAlbumActivity() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), VRAlbumActivity.class);
        startActivity(intent);
        // Finishing removes the guide from the back stack, so going back from the album does not
        // return here.
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (guideShowing && event.getAction() == MotionEvent.ACTION_UP) {
            container.removeAllViews();
            resetHint();
            container.addView(guideView);
            handler.postDelayed(dismissRunnable, 1000);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Unlike the touch path, this does not check guideShowing, so each press clears the
        // container, re-adds guideView and posts another dismissRunnable.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Log.e(TAG, "onKeyUp KEYCODE_DPAD_CENTER key!");
            container.removeAllViews();
            resetHint();
            container.addView(guideView);
            handler.postDelayed(dismissRunnable, 1000);
        }
        Log.d(TAG, "onKeyUp" + keyCode);
        return super.onKeyUp(keyCode, event);
    }
}
