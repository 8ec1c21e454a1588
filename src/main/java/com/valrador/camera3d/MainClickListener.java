/*
 * Routes MainActivity's clicks by view id to the camera, the account screens or the settings
 * screen.
 */
package com.valrador.camera3d;

import android.view.View;

import com.valrador.camera3d.camera.CameraActivity;
import com.valrador.camera3d.settings.SetingActivity;
import com.valrador.loginsdk.activity.LoginActivity;
import com.valrador.loginsdk.activity.UserInfoActivity;
import com.valrador.loginsdk.api.PrefsUtil;
import com.valrador.uo.vn.vrcamera.R;

class MainClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views with any other id are ignored.
        switch (v.getId()) {
            case R.id.camera_img:
                activity.launchActivity(CameraActivity.class);
                break;
            case R.id.loginIcon:
                // The stored user info is cached on the activity; only a null value counts as
                // logged out, and any stored string opens the profile screen.
                activity.userInfoJson = PrefsUtil.getString(activity.getApplicationContext(), "userInfo");
                if (activity.userInfoJson != null) {
                    activity.launchActivity(UserInfoActivity.class);
                } else {
                    activity.launchActivity(LoginActivity.class);
                }
                // The slide animation is set right after the launch, and only for the account and
                // settings screens; the camera keeps the default transition.
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.setting:
                activity.launchActivity(SetingActivity.class);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }
}
