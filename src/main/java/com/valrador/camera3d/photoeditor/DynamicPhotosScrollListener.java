/*
 * Steps DynamicPhotosActivity through its photo paths each time the effect animation wraps around.
 * On a wrap it decodes the next file, fits non-JPS photos to a 608x1080 panel and pushes the
 * result to the editor. It reads and writes the activity's currentIndex, pendingIndex and
 * currentBitmap fields directly.
 */
package com.valrador.camera3d.photoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valrador.camera3d.widget.EffectAnimator;

class DynamicPhotosScrollListener
  implements EffectAnimator.AnimationListener
{
  final DynamicPhotosActivity activity;

  DynamicPhotosScrollListener(DynamicPhotosActivity paramDynamicPhotosActivity)
  {
    this.activity = paramDynamicPhotosActivity;
  }

  @Override
  public void onFrameChanged(int paramInt)
  {
    // A page index lower than the previous one means the animation wrapped; advance to the next photo
    if (paramInt < this.activity.pendingIndex)
    {
      DynamicPhotosActivity localDynamicPhotosActivity = this.activity;
      localDynamicPhotosActivity.currentIndex = (1 + localDynamicPhotosActivity.currentIndex);
      // Moving past the last path wraps back to the first.
      if (this.activity.currentIndex == this.activity.picPaths.length)
        this.activity.currentIndex = 0;
      Bitmap localBitmap = BitmapFactory.decodeFile(this.activity.picPaths[this.activity.currentIndex]);
      // An unreadable photo is skipped and the current bitmap stays on screen.
      if (localBitmap == null)
      {
        this.activity.pendingIndex = paramInt;
        return;
      }
      // The old bitmap is recycled only after a replacement has decoded, so the screen is never
      // left with a freed bitmap.
      this.activity.currentBitmap.recycle();
      this.activity.currentBitmap = localBitmap;
      if (!this.activity.isJps)
      {
        // fitToPanel returns a new bitmap, so the full-size decode is freed right after.
        Bitmap localBitmap2 = BitmapUtils.fitToPanel(this.activity.currentBitmap);
        this.activity.currentBitmap.recycle();
        this.activity.currentBitmap = localBitmap2;
      }
      this.activity.editor.setImage(this.activity.currentBitmap, true);
    }
    // Every path records the latest frame, so the next call can detect the next wrap.
    this.activity.pendingIndex = paramInt;
  }
}
