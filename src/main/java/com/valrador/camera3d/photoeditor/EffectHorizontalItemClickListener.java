/*
 * Item click handler for the horizontal effect bar: it marks the clicked view as selected and
 * reports action 17 with the clicked index to EditorActionReporter.
 */
package com.valrador.camera3d.photoeditor;

import android.view.View;

import com.valrador.camera3d.widget.S3dHorizontalScrollView;

class EffectHorizontalItemClickListener
  implements S3dHorizontalScrollView.OnItemClickListener
{
  final EditorEffectView effectView;

  EffectHorizontalItemClickListener(EditorEffectView paramEditorEffectView)
  {
    this.effectView = paramEditorEffectView;
  }

  @Override
  public void onItemClick(View paramView, int paramInt)
  {
    paramView.setSelected(true);
    EditorActionReporter.report(17, paramInt);
  }
}
