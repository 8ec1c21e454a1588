package com.valrador.camera3d.photoeditor.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.valrador.camera3d.photoeditor.BitmapUtils;
import com.valrador.camera3d.util.DebugLog;
import com.valrador.camera3d.util.EffectResources;
import com.valrador.stereoImgLib.Info;
import com.valrador.stereoImgLib.LibImgFun;

import java.io.File;
import java.util.ArrayList;

/**
 * Makes an effect video at outPath from one bitmap or a list of picture files. Each picture is
 * handed to the native encoder in turn with the effect's colour video (an asset name; the encoder
 * reads assets itself) and a scratch file in the cache, the last one with lastOne set so the file
 * is finished. A 2D picture is fitted into the 608x1080 panel and a 3D one is scaled to a
 * 1920x1080 side-by-side frame. The result bitmap is always null.
 */
public class VideoProcessor extends ProcessedImage {
    private static final String TAG = "VideoProcessor";

    private final String[] paths;
    private final boolean isJps;
    private final int effect;
    private final String outPath;
    private final Context context;
    private final AssetManager assets;
    private final ArrayList<Bitmap> effectFrames;

    public VideoProcessor(Bitmap bitmap, boolean isJps, int effect, String outPath, Context context,
            AssetManager assets) {
        super(bitmap);
        this.paths = null;
        this.isJps = isJps;
        this.effect = effect;
        this.outPath = outPath;
        this.context = context;
        this.assets = assets;
        this.effectFrames = null;
    }

    public VideoProcessor(String[] paths, boolean isJps, int effect, String outPath, Context context,
            AssetManager assets) {
        this(paths, isJps, effect, outPath, context, assets, null);
    }

    /**
     * With effect frames, every picture is encoded once per frame, the frame drawn over it.
     */
    public VideoProcessor(String[] paths, boolean isJps, int effect, String outPath, Context context,
            AssetManager assets, ArrayList<Bitmap> effectFrames) {
        super();
        this.paths = paths;
        this.isJps = isJps;
        this.effect = effect;
        this.outPath = outPath;
        this.context = context;
        this.assets = assets;
        this.effectFrames = effectFrames;
    }

    @Override
    public Bitmap getBitmap() {
        // getParentFile() is null for a bare name, so outPath must include a folder.
        new File(outPath).getParentFile().mkdirs();
        // effect must be a valid index into the table chosen by isJps; only the first name of its
        // set is used.
        String[] names = isJps ? EffectResources.VIDEO_3D_NAMES[effect] : EffectResources.VIDEO_2D_NAMES[effect];
        // One scratch file in the cache, reused by every encode of this run.
        String temporaryPath = new File(context.getCacheDir(), "effect.tmp").getPath();

        // The bitmap form encodes a single picture.
        int count = paths != null ? paths.length : 1;
        // With no effect frames, or an empty list, each picture is encoded once.
        int frameCount = effectFrames != null && effectFrames.size() > 0 ? effectFrames.size() : 1;
        for (int i = 0; i < count; i++) {
            Bitmap picture = paths != null ? BitmapFactory.decodeFile(paths[i]) : bitmap;
            Bitmap frame = isJps ? Bitmap.createScaledBitmap(picture, 1920, 1080, true)
                    : BitmapUtils.fitToPanel(picture);
            // When scaling made a new bitmap, the source picture is no longer needed and is freed.
            if (picture != frame) {
                release(picture);
            }
            for (int j = 0; j < frameCount; j++) {
                Bitmap input = effectFrames != null && effectFrames.size() > 0
                        ? drawOver(frame, effectFrames.get(j)) : frame;
                // Only the very last encode sets lastOne, e.g. 3 pictures with 2 frames make 6
                // calls, and only i=2, j=1 finishes the file.
                boolean lastOne = i == count - 1 && j == frameCount - 1;
                LibImgFun.makeDynamicEffect(new Info(), input, temporaryPath, names[0], outPath, lastOne,
                        context, assets);
                // Each overlay is freed after its call; frame is kept for the next overlay.
                if (input != frame) {
                    input.recycle();
                }
                // On failure the loop stops, so no call with lastOne set follows and the output is
                // never finished.
                if (Info.errCode != 0) {
                    DebugLog.logError(TAG, "create video failed: " + Info.errCode);
                    release(frame);
                    return null;
                }
            }
            release(frame);
        }
        // Always null; the video written to outPath is the result.
        return null;
    }

    /**
     * Recycles a picture made here; the caller's bitmap is left alone.
     */
    private void release(Bitmap picture) {
        // Compared by identity, so the bitmap given to the constructor is never recycled here.
        if (picture != bitmap) {
            picture.recycle();
        }
    }

    private static Bitmap drawOver(Bitmap picture, Bitmap effectFrame) {
        // A mutable copy, so frame survives for the next overlay; the effect frame is stretched
        // over all of it.
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(effectFrame, null, new Rect(0, 0, result.getWidth(), result.getHeight()), null);
        return result;
    }
}
