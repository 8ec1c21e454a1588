package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.uo.vn.vrcamera.R;


/**
 * Scene editor: a footer with the scene list and ok/cancel. A tapped scene is reported (action 8).
 * For a 2D photo this view also renders it: the photo is set into the scene picture and shown,
 * and captureSceneBitmap() hands that picture over. A 3D photo's scene is rendered by the editor.
 */
public class SceneFooterEditor extends EditorModeView implements S3dHorizontalScrollView.OnItemClickListener {

  static final int[] SCENE_ICONS = { R.drawable.ic_scene_poster1, R.drawable.ic_scene_station1,
      R.drawable.ic_scene3d_cinema, R.drawable.ic_scene3d_door, R.drawable.ic_scene3d_xianxia };
  static final int[] SCENE_IMAGES = { R.drawable.image_scene_poster1, R.drawable.image_scene_ad2,
      R.drawable.image_scene_cinema, R.drawable.image_scene_door, R.drawable.image_scene_xianxia };
  /** One per picture of SceneEffectProcessor.SCENE_3D_IMAGES. */
  static final int[] SCENE_3D_ICONS = { R.drawable.ic_scene3d_cinema, R.drawable.ic_scene3d_door,
      R.drawable.ic_scene3d_xianxia };

  private final int[] images;
  /** The photo the scenes are put on; setBitmap() shows results but does not change it. */
  private final Bitmap baseBitmap;
  private Bitmap sceneBitmap;

  public SceneFooterEditor(Activity activity, boolean isEditing, ViewGroup root, Bitmap bitmap) {
    // Editing shows only the 3D scene icons, while images stays SCENE_IMAGES; images is read only
    // when not editing, so its order needs to match SCENE_ICONS alone.
    this(activity, isEditing, root, bitmap, isEditing ? SCENE_3D_ICONS : SCENE_ICONS, SCENE_IMAGES,
        R.string.photoeditor_scene);
  }

  protected SceneFooterEditor(Activity activity, boolean isEditing, ViewGroup root, Bitmap bitmap, int[] icons,
      int[] images, int title) {
    // The landscape footer layout is used while editing.
    super(activity, isEditing, root, isEditing ? R.layout.editor_footer_scroll_land : R.layout.editor_footer_scroll,
        bitmap);
    this.images = images;
    this.baseBitmap = bitmap;
    // titleText is checked because the chosen layout may leave it null.
    if (titleText != null) {
      titleText.setText(title);
    }
    fillSelectionBar(icons, this);
  }

  @Override
  public void onItemClick(View view, int index) {
    view.setSelected(true);
    // Reported for 2D and 3D photos alike, with the index into the shown icon list.
    EditorActionReporter.report(8, index);
    if (!isEditing) {
      // Only a 2D photo is composed here; for a 3D photo the editor renders the scene from the
      // reported index.
      Bitmap scene = BitmapFactory.decodeResource(activity.getResources(), images[index]);
      // Each tap composes from baseBitmap, never from the last result, so scenes do not stack; the
      // previous sceneBitmap is simply replaced.
      sceneBitmap = composeScene(baseBitmap, scene);
      // The decoded scene is needed only for drawing and is freed at once.
      scene.recycle();
      setBitmap(sceneBitmap, true);
    }
  }

  /**
   * The scene is stretched to the photo's size and the photo is drawn into its middle at 70%.
   */
  protected Bitmap composeScene(Bitmap photo, Bitmap scene) {
    int width = photo.getWidth();
    int height = photo.getHeight();
    // A new bitmap of the photo's size; neither input is changed.
    Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(result);
    canvas.drawBitmap(scene, null, new Rect(0, 0, width, height), null);
    // Integer percent of each side, e.g. a 1000 x 800 photo gives insets 150 and 120, so the photo
    // fills (150,120)-(850,680), 70% of each side.
    int insetX = width * 15 / 100;
    int insetY = height * 15 / 100;
    canvas.drawBitmap(photo, null, new Rect(insetX, insetY, width - insetX, height - insetY), null);
    return result;
  }

  /**
   * The photo with the last tapped scene, or null when none was tapped.
   */
  public Bitmap captureSceneBitmap() {
    return sceneBitmap;
  }
}
