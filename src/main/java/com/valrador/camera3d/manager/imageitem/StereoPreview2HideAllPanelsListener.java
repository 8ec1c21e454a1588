/*
 * Click listener that collapses the preview screen's overlay panels, setting all four panels it
 * was given to GONE so they neither show nor take layout space.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

class StereoPreview2HideAllPanelsListener implements View.OnClickListener {
    final StereoPreview2Activity activity;
    final FrameLayout fourthPanel;
    final RelativeLayout secondPanel;
    final RelativeLayout thirdPanel;
    final RelativeLayout topReviewPanel;

    /**
     * The three RelativeLayouts are stored in argument order as second, third and top review
     * panel, so callers must pass them in that order.
     */
    StereoPreview2HideAllPanelsListener(StereoPreview2Activity activity, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3, FrameLayout frameLayout) {
        this.activity = activity;
        this.secondPanel = relativeLayout;
        this.thirdPanel = relativeLayout2;
        this.topReviewPanel = relativeLayout3;
        this.fourthPanel = frameLayout;
    }

    @Override
    public void onClick(View v) {
        this.secondPanel.setVisibility(View.GONE);
        this.thirdPanel.setVisibility(View.GONE);
        this.topReviewPanel.setVisibility(View.GONE);
        this.fourthPanel.setVisibility(View.GONE);
    }
}
