/*
 * Scroll listener that lifts the adapter's item cap: every scroll-state change and every scroll
 * callback calls setLimited(false), so getCount reports the full list from then on.
 */
package com.valrador.camera3d.manager.imageitem;

import android.widget.AbsListView;

class GridScrollListener implements AbsListView.OnScrollListener {

    final ImageItemActivity activity;

    GridScrollListener(ImageItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        activity.adapter.setLimited(false);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        activity.adapter.setLimited(false);
    }

}
