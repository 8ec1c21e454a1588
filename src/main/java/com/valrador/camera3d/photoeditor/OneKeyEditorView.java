/*
 * Editor with a seek-bar footer that picks the landscape footer layout when isEditting is true,
 * and shows the one-key title when the layout has a title view.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.valrador.uo.vn.vrcamera.R;

public class OneKeyEditorView extends EditorModeView {
  public OneKeyEditorView(Activity activity, boolean isEditting, ViewGroup rootView, Bitmap bitmap) {
    super(activity, isEditting, rootView, isEditting ? R.layout.editor_footer_seekbar_land : R.layout.editor_footer_seekbar, bitmap);
    initTitle();
  }

  private void initTitle() {
    if (titleText != null) {
      titleText.setText(R.string.photoeditor_onekey);
    }

  }
}
