/*
 * Finishes the AboutVersionActivity it was built with when its view is clicked, closing the
 * version screen.
 */
package com.valrador.camera3d.settings;

import android.view.View;

class AboutVersionBackListener implements View.OnClickListener {
    private final AboutVersionActivity activity;

    AboutVersionBackListener(AboutVersionActivity activity){
        this.activity =activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
