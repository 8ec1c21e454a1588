/*
 * Confirmation menu shown as two identical button pairs, left and right, driven by d-pad keys. The
 * caller picks save, delete or back through the operateType extra, which sets the button labels
 * and becomes the result code when OK is confirmed. focusIndex tracks the focused button, 1 for OK
 * and 0 for cancel, and each focus change updates all four button backgrounds together.
 */
package com.valrador.camera3d.vralbum;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.uo.vn.vrcamera.R;

public class VRMenuActivity extends BaseActivity {
    String TAG = "VRMenuActivity";
    Button leftOkButton, leftCancelButton, rightOkButton, rightCancelButton;
    /**
     * Starts at 1, so the center key confirms OK until the down key moves focus to cancel.
     */
    private int focusIndex = 1;
    public static final int OPERATE_NONE = 0;
    public static final int OPERATE_SAVE = 1;
    public static final int OPERATE_DELETE = 2;
    public static final int OPERATE_BACK = 3;
    /**
     * Has the same value as OPERATE_SAVE.
     */
    public static final int OPERATE_SAVE_SPACE = 1;
    int operateType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vr_menu);
        // A missing extra falls back to OPERATE_DELETE; any value other than 1, 2 or 3, including
        // OPERATE_NONE, leaves the layout's own labels.
        operateType = getIntent().getIntExtra("operateType", OPERATE_DELETE);
        initButtons();
    }

    private void initButtons() {
        leftOkButton = (Button) findViewById(R.id.okLeft);
        leftCancelButton = (Button) findViewById(R.id.cancelLeft);
        rightOkButton = (Button) findViewById(R.id.okRight);
        rightCancelButton = (Button) findViewById(R.id.cancelRight);
        if (operateType == OPERATE_SAVE) {
            leftOkButton.setText(R.string.vr_menu_save);
            rightOkButton.setText(R.string.vr_menu_save);
            leftCancelButton.setText(R.string.vr_menu_cancel_space);
            rightCancelButton.setText(R.string.vr_menu_cancel_space);
        } else if (operateType == OPERATE_DELETE) {
            leftOkButton.setText(R.string.vr_menu_del);
            rightOkButton.setText(R.string.vr_menu_del);
            leftCancelButton.setText(R.string.vr_menu_cancel);
            rightCancelButton.setText(R.string.vr_menu_cancel);
        } else if (operateType == OPERATE_BACK) {
            leftOkButton.setText(R.string.vr_menu_back);
            rightOkButton.setText(R.string.vr_menu_back);
            leftCancelButton.setText(R.string.vr_menu_cancel);
            rightCancelButton.setText(R.string.vr_menu_cancel);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //OK键
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (focusIndex == 1) {
                    // The result code is operateType itself, so the caller receives, for example,
                    // 2 for a confirmed delete.
                    setResult(operateType);
                    finish();
                } else {
                    // Cancel finishes without calling setResult, so the caller gets the default
                    // canceled result.
                    finish();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Each direction acts only when focus is on the other button, so repeated presses
                // change nothing.
                if (focusIndex == 0) {
                    focusIndex = 1;
                    leftOkButton.setBackgroundResource(R.drawable.vr_button_bg_focus);
                    leftCancelButton.setBackgroundResource(R.drawable.vr_button_bg_normal);
                    rightOkButton.setBackgroundResource(R.drawable.vr_button_bg_focus);
                    rightCancelButton.setBackgroundResource(R.drawable.vr_button_bg_normal);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (focusIndex == 1) {
                    focusIndex = 0;
                    leftOkButton.setBackgroundResource(R.drawable.vr_button_bg_normal);
                    leftCancelButton.setBackgroundResource(R.drawable.vr_button_bg_focus);
                    rightOkButton.setBackgroundResource(R.drawable.vr_button_bg_normal);
                    rightCancelButton.setBackgroundResource(R.drawable.vr_button_bg_focus);
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }
}
