package com.valrador.camera3d.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;

import com.valrador.camera3d.dialog.StickerRepository;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Applies one sticker's GPUImage filter to a bitmap on its own thread, started at once. When the
 * filtered bitmap is ready, action 5 is reported and the editor takes it with getResult().
 */
class SceneTask implements Runnable {

    private final Context context;
    private final Bitmap source;
    private final StickerRepository.StickerInfo sticker;
    private volatile Bitmap result;

    SceneTask(PhotoEditorActivity activity, Bitmap source, StickerRepository.StickerInfo sticker) {
        // Only the application context is kept, so the worker thread does not hold the activity.
        this.context = activity.getApplicationContext();
        this.source = source;
        this.sticker = sticker;
        new Thread(this, "SceneTask").start();
    }

    @Override
    public void run() {
        // A new GPUImage per task, made on this worker thread, so filtering never blocks the
        // caller.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(StickerRepository.createBackFilter(context, sticker));
        result = gpuImage.getBitmapWithFilterApplied(source);
        // Reported only after result is set; before that getResult() returns null.
        EditorActionReporter.report(5, 0);
    }

    Bitmap getResult() {
        return result;
    }
}
