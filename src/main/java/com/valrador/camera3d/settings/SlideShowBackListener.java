/*
 * Finishes the SlideShowSettingActivity it was built with when its view is clicked, closing the
 * slide-show setting screen.
 */
package com.valrador.camera3d.settings;

import android.view.View;

class SlideShowBackListener implements View.OnClickListener {
    private final SlideShowSettingActivity activity;

    SlideShowBackListener(SlideShowSettingActivity activity){
        this.activity =activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
