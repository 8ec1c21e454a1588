/*
 * Finishes the held RecommendDetailActivity on click; that activity attaches this listener to its
 * back area.
 */
package com.valrador.camera3d.banner;

import android.view.View;

class DetailBackListener implements View.OnClickListener {

    final RecommendDetailActivity activity;

    DetailBackListener(RecommendDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
