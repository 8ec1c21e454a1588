package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.widget.EffectAnimator;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.uo.vn.vrcamera.R;

/**
 * Effect editor of the photo editor: a footer with the effect list and ok/cancel. A tapped effect
 * is reported (action 17); the editor then plays it over the photo with startEffect.
 */
public class EditorEffectView2 extends EditorModeView implements S3dHorizontalScrollView.OnItemClickListener {

  private final EffectResources effectResources = new EffectResources();
  private EffectAnimator effectAnimator;
  private ImageView effectImageView;

  public EditorEffectView2(Activity activity, boolean isEditing, ViewGroup root, Bitmap bitmap) {
    // The controller passes its isJps as isEditing. True picks the landscape layout.
    super(activity, isEditing, root, isEditing ? R.layout.editor_effect_land : R.layout.editor_effect, bitmap);
    if (titleText != null) {
      titleText.setText(R.string.photoeditor_filter);
    }
    fillSelectionBar(new int[] { R.drawable.ic_effect_xj, R.drawable.ic_effect_yinghua }, this);
  }

  @Override
  public void onItemClick(View view, int index) {
    view.setSelected(true);
    EditorActionReporter.report(17, index);
  }

  /**
   * Plays the effect's frames in a view over the photo: animation_layout in landscape,
   * image_layout otherwise. A running effect is stopped first.
   */
  public void startEffect(int index) {
    stopEffect();
    effectImageView = new ImageView(activity);
    // -1 is MATCH_PARENT on both axes, and 17 is Gravity.CENTER.
    effectImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
    ((ViewGroup) activity.findViewById(isEditing ? R.id.animation_layout : R.id.image_layout)).addView(effectImageView);

    int[] frames = effectResources.getEffectResourcesAt(isEditing ? 2 : 1, index);
    effectAnimator = EffectAnimator.create(effectImageView);
    effectAnimator.reset();
    effectAnimator.stop();
    if (EffectResources.isEmptyResources(frames)) {
      // With no frames the view is hidden but still added and held, so stopEffect still removes
      // it.
      effectImageView.setVisibility(View.GONE);
    } else {
      effectAnimator.setFrames(frames, EffectResources.DEFAULT_DURATION);
      effectAnimator.start();
    }
  }

  public void stopEffect() {
    if (effectAnimator != null) {
      effectAnimator.stop();
      effectAnimator.reset();
      effectAnimator = null;
    }
    if (effectImageView != null) {
      ((ViewGroup) effectImageView.getParent()).removeView(effectImageView);
      effectImageView = null;
    }
  }

  @Override
  public void clearViews() {
    // The effect stops before the base class clears the views, so no animator keeps running on a
    // removed view.
    stopEffect();
    super.clearViews();
  }
}
