/*
 * Does nothing on click; setting it on the preview overlay makes the overlay clickable, so taps on
 * it are consumed there.
 */
package com.valrador.camera3d.banner;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {

    final RecommendDetailActivity activity;

    EmptyClickListener(RecommendDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // do nothing
    }

}
