/*
 * Click listener that switches the preview screen from its first panel to its second: first and
 * third become GONE and second VISIBLE, leaving one of the three shown.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;
import android.widget.RelativeLayout;

class StereoPreview2ShowFirstPanelListener implements View.OnClickListener {
    final StereoPreview2Activity activity;
    final RelativeLayout firstPanel;
    final RelativeLayout secondPanel;
    final RelativeLayout thirdPanel;

    /**
     * Arguments are stored in order as first, second and third panel; swapping them changes which
     * panel appears.
     */
    StereoPreview2ShowFirstPanelListener(StereoPreview2Activity activity, RelativeLayout relativeLayout, RelativeLayout relativeLayout2, RelativeLayout relativeLayout3) {
        this.activity = activity;
        this.firstPanel = relativeLayout;
        this.secondPanel = relativeLayout2;
        this.thirdPanel = relativeLayout3;
    }

    @Override
    public void onClick(View v) {
        this.firstPanel.setVisibility(View.GONE);
        this.secondPanel.setVisibility(View.VISIBLE);
        this.thirdPanel.setVisibility(View.GONE);
    }
}
