/*
 * Starts loading the next page whenever the list reports its last item visible. Each call advances
 * the page counters through buildPageUrl, even while an earlier load is still running.
 */
package com.valrador.camera3d.banner;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PictureWeeklyLoadMoreListener implements PullToRefreshBase.OnLastItemVisibleListener {

    final PictureWeeklyActivity activity;

    PictureWeeklyLoadMoreListener(PictureWeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        activity.new LoadPageTask(activity.buildPageUrl()).execute();
    }

}
