/*
 * Frame variant of the scene footer: it hands the frame icons, frame pictures and frame title to
 * the parent constructor and overrides composeScene. On a 2D photo, the parent's onItemClick
 * decodes FRAME_IMAGES at the tapped index, calls this composeScene, recycles the decoded frame
 * and shows the result.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.valrador.uo.vn.vrcamera.R;

/**
 * Frame editor: the scene editor with the frame list, where a frame is drawn over the whole
 * photo instead.
 */
public class SceneFooterView extends SceneFooterEditor {

  /**
   * Paired with FRAME_IMAGES by position: the tapped icon's index selects the picture, so both
   * arrays must keep the same length and order.
   */
  static final int[] FRAME_ICONS = { R.drawable.ic_frame_group11, R.drawable.ic_frame_group12,
      R.drawable.ic_frame_group13, R.drawable.ic_frame_group14, R.drawable.ic_frame_group15,
      R.drawable.ic_frame_group16, R.drawable.ic_frame_group17, R.drawable.ic_frame_group18,
      R.drawable.ic_frame_group19, R.drawable.ic_frame_group110, R.drawable.ic_frame_group111,
      R.drawable.ic_frame_group112, R.drawable.ic_frame_group113, R.drawable.ic_frame_group114,
      R.drawable.ic_frame_group115 };
  static final int[] FRAME_IMAGES = { R.drawable.image_frame_group11, R.drawable.image_frame_group12,
      R.drawable.image_frame_group13, R.drawable.image_frame_group14, R.drawable.image_frame_group15,
      R.drawable.image_frame_group16, R.drawable.image_frame_group17, R.drawable.image_frame_group18,
      R.drawable.image_frame_group19, R.drawable.image_frame_group110, R.drawable.image_frame_group111,
      R.drawable.image_frame_group112, R.drawable.image_frame_group113, R.drawable.image_frame_group114,
      R.drawable.image_frame_group115 };

  public SceneFooterView(Activity activity, boolean isEditing, ViewGroup root, Bitmap bitmap) {
    super(activity, isEditing, root, bitmap, FRAME_ICONS, FRAME_IMAGES, R.string.photoeditor_frame);
  }

  @Override
  protected Bitmap composeScene(Bitmap photo, Bitmap frame) {
    // Copying leaves the parent's base photo untouched, so each tap starts from the plain photo;
    // the copy is mutable so a Canvas can draw on it.
    Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
    Canvas canvas = new Canvas(result);
    // The frame is stretched to the whole photo: a 500x500 frame on a 1200x800 photo covers
    // 0..1200 by 0..800.
    canvas.drawBitmap(frame, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
    return result;
  }

  /**
   * Null until a frame has been tapped.
   */
  public Bitmap captureScene() {
    return captureSceneBitmap();
  }
}
