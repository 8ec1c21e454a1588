package com.valrador.camera3d.camera;

import android.view.View;

import com.valrador.camera3d.widget.S3dHorizontalScrollView;

/**
 * A filter chosen in the filter strip: the preview gets it, and the strip fades out a second
 * later.
 */
class HorizontalFilterItemClickListener extends HorizontalFilterScrollListener
        implements S3dHorizontalScrollView.OnItemClickListener {

    HorizontalFilterItemClickListener(PhotoBaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos indexes fragment.filterItems; the type is stored on the fragment before the preview
        // is switched to it.
        fragment.filterType = fragment.filterItems.get(pos).type;
        fragment.setFilterType(fragment.filterType);
        // the strip stays bright and fades out a second later, as after a scroll
        onScrollChanged();
    }
}
