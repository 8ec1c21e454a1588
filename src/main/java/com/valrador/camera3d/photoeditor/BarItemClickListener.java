/*
 * Handles item taps on the S3dScrollView selection bar: marks the tapped view selected, then
 * passes code 11 with the tapped index to EditorActionReporter.reportItem.
 */
package com.valrador.camera3d.photoeditor;

import android.view.View;

import com.valrador.camera3d.widget.S3dHorizontalScrollView;

class BarItemClickListener implements S3dHorizontalScrollView.OnItemClickListener {
    final PhotoEditorHeader editor;
    BarItemClickListener(PhotoEditorHeader editor) {
        this.editor = editor;
    }
    @Override
    public void onItemClick(View parent, int index) {
        parent.setSelected(true);
        EditorActionReporter.reportItem( 11, index, 0 );
    }

}
