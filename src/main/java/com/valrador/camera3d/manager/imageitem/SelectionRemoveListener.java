/*
 * Forwards a close tap on a chosen thumbnail to ImageSelectionBar.removeImage with the tapped view
 * and its position.
 */
package com.valrador.camera3d.manager.imageitem;

import android.view.View;

class SelectionRemoveListener implements ImageGridAdapter.OnItemCloseListener {

    final ImageSelectionBar selectionBar;

    SelectionRemoveListener(ImageSelectionBar bar) {
        selectionBar = bar;
    }

    @Override
    public void onCloseClick(View view, int position) {
        selectionBar.removeImage(view, position);
    }

}
