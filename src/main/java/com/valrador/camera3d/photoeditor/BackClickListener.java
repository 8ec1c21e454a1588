/*
 * Click handler that keeps an EditorEffectView and, on each click, reports action 14 with argument
 * 0 to EditorActionReporter.
 */
package com.valrador.camera3d.photoeditor;

import android.view.View;

class BackClickListener
  implements View.OnClickListener
{
  final EditorEffectView effectView;

  BackClickListener(EditorEffectView paramEditorEffectView)
  {
    this.effectView = paramEditorEffectView;
  }

  @Override
  public void onClick(View paramView)
  {
    EditorActionReporter.report(14, 0);
  }
}
