package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.valrador.uo.vn.vrcamera.R;

/**
 * GalleryShareActivity for the landscape 3D preview: the same share targets and extras, shown in
 * landscape.
 */
public class GalleryLandShareActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_share_activity);
        // If the screen is not in landscape yet, Android may recreate the activity, which runs
        // onCreate again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The extras and the list are the same as on the portrait screen; only the result listener
        // differs.
        GalleryShareActivity.showShareTargets(this, new GalleryLandShareResultListener(this));
    }
}
