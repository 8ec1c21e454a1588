/*
 * Handles a tap on a paster thumbnail. It records the picked index and group on the editor,
 * replaces any placed paster with a newly inflated one that shows the full-size image, gives a
 * SingleFingerView that image's pixel size, and marks the tapped item selected.
 */
package com.valrador.camera3d.photoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrador.camera3d.photoeditor.ui.SingleFingerView;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.uo.vn.vrcamera.R;

class PasterClickListener implements S3dHorizontalScrollView.OnItemClickListener{
    final PasterEditorView editor;

    PasterClickListener(PasterEditorView editor) {
        this.editor = editor;
    }

    @Override
    public void onItemClick(View itemView, int position) {
        editor.selectedItem = position;
        // Remembers which group the pick came from, so loadPasters refocuses this item only when
        // that group is shown again.
        editor.appliedGroup = editor.selectedGroup;
        // Removing the previous paster first keeps a single paster in the layout, so the id lookup
        // below finds the new one.
        if(editor.pasterView != null) {
            ViewGroup imageLayout = (ViewGroup) editor.activity.findViewById(R.id.image_layout);
            imageLayout.removeView(editor.pasterView);
            editor.pasterView = null;
        }

        editor.inflater.inflate(R.layout.editor_paster,
                (ViewGroup) editor.activity.findViewById(R.id.image_layout));
        editor.pasterView = editor.activity.findViewById(R.id.tiv);
        editor.pasterImage = (ImageView) editor.pasterView.findViewById(R.id.view);
        editor.pasterImage.setImageResource(editor.selectedValues.get(position));
        if(editor.pasterView instanceof SingleFingerView) {
            // The image is decoded only to read its width and height, then recycled at once.
            Bitmap bmp = BitmapFactory.decodeResource(editor.activity.getResources(),
                    editor.selectedValues.get(position));
            ((SingleFingerView)editor.pasterView).setSize(bmp.getWidth(), bmp.getHeight());
            bmp.recycle();
            editor.pasterView.invalidate();
        }

            // Reports the applied paster image with code 6, so applying it knows the resource.
            EditorActionReporter.report(6, editor.selectedValues.get(position));

        itemView.setSelected(true);
    }


}
