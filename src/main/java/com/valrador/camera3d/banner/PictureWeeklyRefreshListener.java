/*
 * Loads the next page on a pull-up at the end of the list; the pull-down handler is empty,
 * matching the activity's PULL_FROM_END mode. Like the last-item listener, it advances the shared
 * page counters through buildPageUrl.
 */
package com.valrador.camera3d.banner;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PictureWeeklyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

    final PictureWeeklyActivity activity;

    PictureWeeklyRefreshListener(PictureWeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.new LoadPageTask(activity.buildPageUrl()).execute();
    }

}
