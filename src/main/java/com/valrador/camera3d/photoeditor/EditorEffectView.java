/*
 * Editor mode that plays frame animations over the photo. chooseEffect fetches an effect's frame
 * drawables from EffectResources, replaces any running animation with a new full-size ImageView
 * and starts an EffectAnimator on it. stopEffect undoes this by detaching the listener, stopping
 * the animator and removing the ImageView. The ImageView goes into animation_layout while
 * isEditing is set and into image_layout otherwise, and removal looks in the same container, so
 * isEditing must not change between adding and removing.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.camera3d.widget.EffectAnimator;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.camera3d.widget.SelectionBarAdapter;
import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;
import java.util.Arrays;

public class EditorEffectView extends EditorModeView
{
  private static final String TAG = "EditorEffectView";
  private View backButton;
  private View saveButton;
  private EffectAnimator effectAnimator;
  private ImageView effectImageView;
  /**
   * Maps an orientation code (1 or 2) and an effect index to an array of frame drawable ids.
   */
  private EffectResources animationHelper;

  public EditorEffectView(Activity paramActivity, boolean paramBoolean, ViewGroup paramViewGroup, Bitmap paramBitmap)
  {
    super(paramActivity, paramBoolean, paramViewGroup, paramBoolean ? R.layout.editor_header_land : R.layout.editor_header,
        paramBoolean ? R.layout.editor_selection_bar_land : R.layout.editor_selection_bar, paramBitmap);
    bindButtons();
    setupEffectList();
  }

  private void bindButtons()
  {
    // 4 is View.INVISIBLE, so the navigation row is hidden but keeps its layout space.
    this.rootView.findViewById(R.id.nav_layout).setVisibility(4);
    this.animationHelper = new EffectResources();
    this.backButton = this.rootView.findViewById(R.id.textview_back);
    this.backButton.setOnClickListener(new BackClickListener(this));
    this.saveButton = this.rootView.findViewById(R.id.textview_save);
    this.saveButton.setOnClickListener(new SaveClickListener(this));
  }

  private void addEffectImageView()
  {
    this.effectImageView = new ImageView(this.activity);
    // -1 is MATCH_PARENT and 17 is Gravity.CENTER, so the view fills its container.
    this.effectImageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
    if (this.isEditing)
      ((ViewGroup)this.activity.findViewById(R.id.animation_layout)).addView(this.effectImageView);
    else
      ((ViewGroup)this.activity.findViewById(R.id.image_layout)).addView(this.effectImageView);
  }

  private void removeEffectImageView()
  {
    if (this.effectImageView != null)
    {
      if (this.isEditing)
        ((ViewGroup)this.activity.findViewById(R.id.animation_layout)).removeView(this.effectImageView);
      else
        ((ViewGroup)this.activity.findViewById(R.id.image_layout)).removeView(this.effectImageView);
      // Nulled so a second call does nothing.
      this.effectImageView = null;
    }
  }

  private void setupEffectList()
  {
    this.values = new ArrayList(Arrays.asList(new Integer[] { Integer.valueOf(R.drawable.ic_effect_xj), Integer.valueOf(R.drawable.ic_effect_yinghua) }));
    this.items = new ArrayList();
    // Adds one blank-labelled item per drawable, then builds the adapter with item 0 selected and
    // wires it to whichever scroll view type selectionBar is.
    for (int i = 0; ; i++)
    {
      if (i >= this.values.size())
      {
        this.itemAdapter = new SelectionBarAdapter(this.activity, this.items, true, R.layout.editor_selection_bar_item_new, true);
        this.itemAdapter.setSelectedIndex(0);
        // Any other bar leaves the loop and is cast to S3dHorizontalScrollView below, so
        // selectionBar must be one of these two types.
        if (!(this.selectionBar instanceof S3dScrollView))
          break;
        ((S3dScrollView)this.selectionBar).setOnItemClickListener(new EffectScrollItemClickListener(this));
        ((S3dScrollView)this.selectionBar).setAdapter(this.itemAdapter);
        return;
      }
      this.items.add(new SelectionBarAdapter.SelectionBarItem(((Integer)this.values.get(i)).intValue(), " "));
    }
    ((S3dHorizontalScrollView)this.selectionBar).setOnItemClickListener(new EffectHorizontalItemClickListener(this));
    ((S3dHorizontalScrollView)this.selectionBar).setAdapter(this.itemAdapter);
  }

  public void chooseEffect(int paramInt)
  {
    // Orientation code 2 for a landscape bitmap and 1 otherwise; bitmap must already be set.
    int[] arrayOfInt = this.animationHelper.getEffectResourcesAt(this.bitmap.getWidth() > this.bitmap.getHeight() ? 2 : 1, paramInt);
    // Stopping first removes the previous ImageView, so only one effect view exists at a time.
    stopEffect();
    addEffectImageView();
    playEffectAnimation(arrayOfInt);
  }

  /**
   * Works like chooseEffect(int), except the caller chooses the orientation and supplies a
   * listener for frame changes.
   */
  public void chooseEffect(int paramInt, EffectAnimator.AnimationListener paramAnimationListener, boolean paramBoolean)
  {
    int[] arrayOfInt = this.animationHelper.getEffectResourcesAt(paramBoolean ? 2 : 1, paramInt);
    stopEffect();
    addEffectImageView();
    playEffectAnimation(arrayOfInt);
    // Must come after playEffectAnimation, which creates the animator this listener attaches to.
    setEffectListener(paramAnimationListener);
  }

  private void playEffectAnimation(int[] paramArrayOfInt)
  {
    // reset and stop clear the animator before any frames are set.
    this.effectAnimator = EffectAnimator.create(this.effectImageView);
    this.effectAnimator.reset();
    this.effectAnimator.stop();
    if (EffectResources.isEmptyResources(paramArrayOfInt))
    {
      // 8 is View.GONE, so an effect with no frames hides the view instead of animating.
      this.effectImageView.setVisibility(8);
      DebugLog.logDebug("EditorEffectView", "chooseEffect hide animation");
    }
    else
    {
      DebugLog.logDebug("EditorEffectView", "chooseEffect show animation");
      this.effectAnimator.setFrames(paramArrayOfInt, 200);
      this.effectAnimator.start();
    }
  }

  public void stopEffect()
  {
    if (this.effectAnimator != null)
    {
      // Detaches the listener, then stops, resets and drops the animator; the ImageView is removed
      // even when no animator exists.
      setEffectListener(null);
      this.effectAnimator.stop();
      this.effectAnimator.reset();
      this.effectAnimator = null;
    }
    removeEffectImageView();
  }

  private void setEffectListener(EffectAnimator.AnimationListener paramAnimationListener)
  {
    if (this.effectAnimator != null)
      this.effectAnimator.setListener(paramAnimationListener);
  }

  public void focusEffectItem(int paramInt)
  {
    // An S3dScrollView focuses the given item, while a horizontal bar clears its focus and ignores
    // paramInt.
    if ((this.selectionBar instanceof S3dScrollView))
      ((S3dScrollView)this.selectionBar).setFocusItem(paramInt);
    else
      ((S3dHorizontalScrollView)this.selectionBar).clearFocusItem();
  }

  @Override
  public void clearViews()
  {
  }
}
