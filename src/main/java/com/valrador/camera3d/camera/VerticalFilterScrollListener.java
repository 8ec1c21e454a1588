package com.valrador.camera3d.camera;

import android.view.ViewTreeObserver;

/**
 * While the filter strip scrolls it stays bright; it fades out a second after the scrolling.
 */
class VerticalFilterScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final PhotoBaseFragment fragment;

    VerticalFilterScrollListener(PhotoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollChanged() {
        // Stops a fade that is already running, so the strip shows fully again.
        fragment.verticalFilterList.clearAnimation();
        // Removing first leaves one pending fade, so each scroll restarts the full second.
        fragment.handler.removeMessages(PhotoBaseFragment.MSG_FADE_OUT_PANELS);
        fragment.handler.sendEmptyMessageDelayed(PhotoBaseFragment.MSG_FADE_OUT_PANELS, 1000);
    }
}
