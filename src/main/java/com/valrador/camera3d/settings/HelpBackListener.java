/*
 * Finishes the HelpActivity it was built with when its view is clicked, closing the help screen.
 */
package com.valrador.camera3d.settings;

import android.view.View;

class HelpBackListener implements View.OnClickListener {
    private final HelpActivity activity;

    HelpBackListener(HelpActivity activity){
        this.activity =activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
