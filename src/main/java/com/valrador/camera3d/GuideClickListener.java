/*
 * Click handler for the guide pages. With no source activity, it records that the guide has been
 * seen, opens MainActivity and finishes. When opened from AboutActivity, it only finishes. Either
 * way, it then hides the page matching currentPage.
 */
package com.valrador.camera3d;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.valrador.camera3d.util.PrefsHelper;

class GuideClickListener implements View.OnClickListener {
    final GuideActivity activity;

    GuideClickListener(GuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(TextUtils.isEmpty(activity.fromActivity)){
            // Storing false here makes WelcomeActivity.skipToNext choose VRMainActivity over the
            // guide on later launches.
            PrefsHelper.putBoolean(activity, WelcomeActivity.PREF_SHOW_GUIDE_KEY, false);
            Intent intent = new Intent();
            intent.setClass(activity.getApplicationContext(), MainActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }else if(activity.fromActivity.equals("AboutActivity")){
            activity.finish();
        }
        // A currentPage outside 0 to 3 hides nothing.
        switch (activity.currentPage){
            case 0:
                activity.hidePage0();
                break;
            case 1:
                activity.hidePage1();
                break;
            case 2:
                activity.hidePage2();
                break;
            case 3:
                activity.hidePage3();
        }
    }
}
