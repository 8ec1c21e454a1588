/*
 * Skip handler for the guide. With no source activity, it marks the guide as seen, opens
 * MainActivity, finishes and hides page 3. From AboutActivity, it finishes and hides page 3. Any
 * other source does nothing.
 */
package com.valrador.camera3d;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valrador.camera3d.util.PrefsHelper;

class GuideSkipClickListener implements View.OnClickListener {
    final GuideActivity activity;

    GuideSkipClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(TextUtils.isEmpty(activity.fromActivity)){
            PrefsHelper.putBoolean(activity, WelcomeActivity.PREF_SHOW_GUIDE_KEY, false);
            Intent intent = new Intent();
            intent.setClass(activity.getApplicationContext(), MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
            activity.hidePage3();
        } else if(activity.fromActivity.equals("AboutActivity")){
            activity.finish();
            activity.hidePage3();
        }
    }
}
