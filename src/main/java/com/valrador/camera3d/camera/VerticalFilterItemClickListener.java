package com.valrador.camera3d.camera;

import android.view.View;

import com.valrador.camera3d.widget.S3dHorizontalScrollView;

/**
 * A filter chosen in the filter strip: the preview gets it, and the strip fades out a second
 * later.
 */
class VerticalFilterItemClickListener implements S3dHorizontalScrollView.OnItemClickListener {
    final PhotoBaseFragment fragment;

    VerticalFilterItemClickListener(PhotoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int pos) {
        fragment.filterType = fragment.filterItems.get(pos).type;
        fragment.setFilterType(fragment.filterType);
        fragment.verticalFilterList.clearAnimation();
        fragment.handler.removeMessages(PhotoBaseFragment.MSG_FADE_OUT_PANELS);
        fragment.handler.sendEmptyMessageDelayed(PhotoBaseFragment.MSG_FADE_OUT_PANELS, 1000);
    }
}
