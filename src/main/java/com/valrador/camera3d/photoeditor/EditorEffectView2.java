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
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.camera3d.widget.SelectionBarAdapter;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Effect editor of the photo editor: a footer with the effect list and ok/cancel. A tapped effect
 * is reported (action 17); the editor then plays it over the photo with startEffect.
 */
public class EditorEffectView2 extends EditorModeView implements S3dHorizontalScrollView.OnItemClickListener {

  private final EffectResources effectResources = new EffectResources();
  private EffectAnimator effectAnimator;
  private ImageView effectImageView;

  public EditorEffectView2(Activity activity, boolean isEditing, ViewGroup root, Bitmap bitmap) {
    super(activity, isEditing, root, isEditing ? R.layout.editor_effect_land : R.layout.editor_effect, bitmap);
    if (titleText != null) {
      titleText.setText(R.string.photoeditor_filter);
    }
    setupEffectList();
  }

  private void setupEffectList() {
    values = new ArrayList<Integer>(Arrays.asList(R.drawable.ic_effect_xj, R.drawable.ic_effect_yinghua));
    items = new ArrayList<SelectionBarAdapter.SelectionBarItem>();
    for (int i = 0; i < values.size(); i++) {
      items.add(new SelectionBarAdapter.SelectionBarItem(values.get(i), " "));
    }
    itemAdapter = new SelectionBarAdapter(activity, items, true, R.layout.editor_selection_bar_item_new, true);
    if (selectionBar instanceof S3dScrollView) {
      ((S3dScrollView) selectionBar).setOnItemClickListener(this);
      ((S3dScrollView) selectionBar).setAdapter(itemAdapter);
    } else {
      ((S3dHorizontalScrollView) selectionBar).setOnItemClickListener(this);
      ((S3dHorizontalScrollView) selectionBar).setAdapter(itemAdapter);
    }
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
    effectImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
    ((ViewGroup) activity.findViewById(isEditing ? R.id.animation_layout : R.id.image_layout)).addView(effectImageView);

    int[] frames = effectResources.getEffectResourcesAt(isEditing ? 2 : 1, index);
    effectAnimator = EffectAnimator.create(effectImageView);
    effectAnimator.reset();
    effectAnimator.stop();
    if (EffectResources.isEmptyResources(frames)) {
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
    stopEffect();
    super.clearViews();
  }
}
