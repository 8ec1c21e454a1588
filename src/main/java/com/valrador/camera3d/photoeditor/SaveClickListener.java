/*
 * Click handler that keeps an EditorEffectView and, on each click, reports action 3 with argument
 * 0 to EditorActionReporter.
 */
package com.valrador.camera3d.photoeditor;

import android.view.View;

class SaveClickListener
  implements View.OnClickListener
{
  final EditorEffectView effectView;

  SaveClickListener(EditorEffectView paramEditorEffectView)
  {
    this.effectView = paramEditorEffectView;
  }

  @Override
  public void onClick(View paramView)
  {
    EditorActionReporter.report(3, 0);
  }
}
