/*
 * Handles a tap on a paster category: it stores the tapped index as the editor's shown group,
 * marks the item selected and reloads the thumbnails for that category.
 */
package com.valrador.camera3d.photoeditor;

import android.view.View;

import com.valrador.camera3d.widget.S3dHorizontalScrollView;

class PasterGroupClickListener implements S3dHorizontalScrollView.OnItemClickListener{
    final PasterEditorView editor;

    PasterGroupClickListener(PasterEditorView editor) {
        this.editor = editor;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        editor.selectedGroup = position;
        itemView.setSelected(true);
        editor.loadPasters(position);
    }

}
