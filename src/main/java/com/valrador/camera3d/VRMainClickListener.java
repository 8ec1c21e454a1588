/*
 * Routes VRMainActivity's clicks by view id to settings, login or profile, the camera, the cloud
 * album, or the VR album dialog. The dialog it builds is stored on the activity so that
 * VRAlbumKeyListener can dismiss it. Its layout depends on the connected flag kept by
 * BluetoothReceiver.
 */
package com.valrador.camera3d;

import android.content.Intent;
import android.view.View;

import com.valrador.camera3d.camera.CameraActivity;
import com.valrador.camera3d.settings.SetingActivity;
import com.valrador.camera3d.vralbum.LayoutDialog;
import com.valrador.camera3d.vralbum.VRCloudAlbumActivity;
import com.valrador.loginsdk.activity.LoginActivity;
import com.valrador.loginsdk.activity.UserInfoActivity;
import com.valrador.loginsdk.api.PrefsUtil;
import com.valrador.uo.vn.vrcamera.R;

class VRMainClickListener implements View.OnClickListener {
    final VRMainActivity activity;

    VRMainClickListener(VRMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:
                activity.launchActivity(SetingActivity.class);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.loginIcon:
                // Only a null stored value counts as logged out; any stored string opens the
                // profile screen.
                activity.userInfo = PrefsUtil.getString(activity.getApplicationContext(), "userInfo");
                if (activity.userInfo != null) {
                    activity.launchActivity(UserInfoActivity.class);
                } else {
                    activity.launchActivity(LoginActivity.class);
                }
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.camera_img:
                activity.launchActivity(CameraActivity.class);
                break;
            // The cloud album is started with a plain intent, not through launchActivity.
            case R.id.album:
                Intent intent = new Intent(activity, VRCloudAlbumActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.vrAlbum:
                // Each click builds a new dialog and replaces the activity's reference. The layout
                // is the in-VR album prompt when Bluetooth is connected, and the not-connected
                // notice otherwise.
                activity.layoutDialog = new LayoutDialog(activity, R.style.MyDialog);
                if(activity.connected) {
                    activity.layoutDialog.setLayoutId(R.layout.dialog_view_in_vralbum);
                }else{
                    activity.layoutDialog.setLayoutId(R.layout.dialog_vr_bt_is_not_connected);
                }
                // The key listener is set for both layouts, so a D-pad centre press opens the
                // guide from either one.
                activity.layoutDialog.setOnKeyListener(new VRAlbumKeyListener(this));
                activity.layoutDialog.show();
        }
    }
}
