/*
 * Turns the slide-show duration radio choice into a stored code of 1, 2 or 3. It writes the code
 * to the owning activity's selectedDuration and saves it under "slide_show_duration".
 */
package com.valrador.camera3d.settings;

import android.widget.RadioGroup;

import com.valrador.camera3d.util.PrefsHelper;
import com.valrador.uo.vn.vrcamera.R;

class DurationCheckedListener implements RadioGroup.OnCheckedChangeListener {
    private final SlideShowSettingActivity activity;

    DurationCheckedListener(SlideShowSettingActivity activity){
        this.activity =activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        switch (id) {
            case R.id.x1:
                activity.selectedDuration = 1;
                break;
            case R.id.x10:
                activity.selectedDuration = 2;
                break;
            case R.id.x99:
                activity.selectedDuration = 3;
                break;
        }
        PrefsHelper.putInt(activity, "slide_show_duration", activity.selectedDuration);
    }
}
