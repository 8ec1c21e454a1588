/*
 * Lets the user pick a slide-show duration with three radio buttons. The stored code is read to
 * preselect a button, and DurationCheckedListener saves each new choice and updates
 * selectedDuration. getDurationSeconds turns a stored code into seconds for SetingActivity's hint.
 */
package com.valrador.camera3d.settings;

import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.camera3d.widget.BackView;
import com.valrador.uo.vn.vrcamera.R;

public class SlideShowSettingActivity extends BaseActivity {
    String tag = "SlideShowSettingActivity";
    BackView backView;
    RadioGroup durationGroup;
    String[] durationLabels = {"", ""};
    /**
     * Holds the code from 1 to 3 last picked through DurationCheckedListener. It stays 0 until a
     * pick, because initViews only checks a button.
     */
    int selectedDuration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow_setting);
        initViews();
        loadDefaults();
    }

    private void initViews() {
        backView = (BackView) findViewById(R.id.back_area);
        backView.setOnClickListener(new SlideShowBackListener(this));

        durationGroup = (RadioGroup) findViewById(R.id.slideshow_duration);
        if (null != durationGroup) {
            final RadioButton x1 = (RadioButton) durationGroup.findViewById(R.id.x1);
            final RadioButton x10 = (RadioButton) durationGroup.findViewById(R.id.x10);
            final RadioButton x99 = (RadioButton) durationGroup.findViewById(R.id.x99);

            // Code 1 checks x1 and code 2 checks x10; any other value checks x99.
            int duration = PrefsHelper.getInt(this, "slide_show_duration");
            if (duration == 1) {
                x1.setChecked(true);
            } else if (duration == 2) {
                x10.setChecked(true);
            } else {
                x99.setChecked(true);
            }
            // Attached after the initial check, so preselecting a button does not write the
            // preference again.
            durationGroup.setOnCheckedChangeListener(new DurationCheckedListener(this));
        }
    }

    private void loadDefaults() {
    }

/**
 * 存储的值1,2,3对应显示的秒数：5,8,10
 */
    public static int getDurationSeconds(int value) {
        // Example: code 2 gives 8 and code 3 gives 10, while 1 and any unknown code such as 0 fall
        // through to 5.
        switch (value) {
            case 2:
                return 8;
            case 3:
                return 10;
            default:
                break;
        }
        return 5;
    }
}
