package com.valrador.camera3d.photoeditor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.valrador.camera3d.util.BitmapUtil;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.stereoImgLib.Info;
import com.valrador.stereoImgLib.LibImgFun;
import com.valrador.uo.vn.vrcamera.R;

/**
 * Two jobs under one name. With a scene index it puts a 3D scene on a side-by-side photo: the
 * photo and the scene are split into eyes, each eye is combined with its scene half natively and
 * the eyes are merged again. With an effect index it renders a 2D effect into the photo: the
 * effect's first frame (the set EditorEffectView plays for a picture of that shape) is drawn over
 * the whole photo.
 */
public class SceneEffectProcessor extends ProcessedImage {
    /**
     * Side-by-side scene pictures, one per item of the 3D scene list.
     */
    public static final int[] SCENE_3D_IMAGES = { R.drawable.image_3d_scene_cinema,
            R.drawable.image_3d_scene_door, R.drawable.image_3d_scene_xianxia };

    private final Context context;
    private final int index;
    private final boolean renderEffect;

    public SceneEffectProcessor(Context context, Bitmap bitmap, int scene) {
        super(bitmap);
        this.context = context;
        // This form always makes a 3D scene; scene must be an index into SCENE_3D_IMAGES.
        this.index = scene;
        this.renderEffect = false;
    }

    public SceneEffectProcessor(Context context, Bitmap bitmap, int effect, boolean renderEffect) {
        super(bitmap);
        this.context = context;
        this.index = effect;
        this.renderEffect = renderEffect;
    }

    /**
     * Null when a native step reports an error.
     */
    @Override
    public Bitmap getBitmap() {
        if (renderEffect) {
            // Width greater than height selects set 2; any other shape, a square one too, selects
            // set 1.
            int[] frames = new EffectResources().getEffectResourcesAt(
                    bitmap.getWidth() > bitmap.getHeight() ? 2 : 1, index);
            Bitmap frame = BitmapFactory.decodeResource(context.getResources(), frames[0]);
            // A mutable copy, so the photo handed to super stays as it is.
            Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(result).drawBitmap(frame, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
            frame.recycle();
            return result;
        }
        Bitmap scenePair = BitmapFactory.decodeResource(context.getResources(), SCENE_3D_IMAGES[index]);
        // Stretched to the photo's size so that each half lines up with the matching eye.
        Bitmap scene = Bitmap.createScaledBitmap(scenePair, bitmap.getWidth(), bitmap.getHeight(), true);
        Bitmap left = toBitmap(LibImgFun.imSplit(new Info(), bitmap, true));
        // Each native step runs only if the one before succeeded; toBitmap gives null once
        // Info.errCode is set.
        Bitmap right = left == null ? null : toBitmap(LibImgFun.imSplit(new Info(), bitmap, false));
        Bitmap sceneLeft = BitmapUtil.getLeftHalf(scene);
        Bitmap sceneRight = BitmapUtil.getRightHalf(scene);
        Bitmap result = null;
        if (right != null) {
            Bitmap leftScene = toBitmap(LibImgFun.makeSense(new Info(), left, sceneLeft, true, true));
            Bitmap rightScene = leftScene == null ? null
                    : toBitmap(LibImgFun.makeSense(new Info(), right, sceneRight, false, true));
            if (rightScene != null) {
                result = toBitmap(LibImgFun.imMerge(new Info(), leftScene, rightScene));
                rightScene.recycle();
            }
            if (leftScene != null) {
                leftScene.recycle();
            }
            right.recycle();
        }
        if (left != null) {
            left.recycle();
        }
        // createScaledBitmap returns its source when the size already matches; this check avoids
        // recycling that bitmap twice.
        if (scene != scenePair) {
            scenePair.recycle();
        }
        scene.recycle();
        return result;
    }

    private Bitmap toBitmap(int[] pixels) {
        // errCode, width and height are static fields written by the last native call, so they
        // must be read right after it.
        if (Info.errCode != 0) {
            return null;
        }
        return createBitmapFromPixels(pixels, Info.width, Info.height);
    }
}
