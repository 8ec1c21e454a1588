package com.valrador.camera3d.photoeditor;

import android.graphics.Bitmap;

import com.valrador.camera3d.photoeditor.image.ProcessedImage;

/**
 * Runs one processor on its own thread as soon as it is made. When the processor returns, the
 * result is kept and action 12 is reported, so the editor picks it up on its handler.
 */
public class ProcessorTask implements Runnable {

    private final ProcessedImage processor;
    private volatile boolean processing = true;
    private volatile Bitmap result;

    public ProcessorTask(ProcessedImage processor) {
        this.processor = processor;
        // The thread starts inside the constructor, so run() may begin before the caller holds the
        // task; processor is assigned above for that reason.
        new Thread(this, "ProcessorTask").start();
    }

    @Override
    public void run() {
        result = processor.getBitmap();
        // Both fields are volatile and processing is cleared only after result is written, so a
        // reader that sees false also sees the result.
        processing = false;
        // Reported last, so the handler finds the result already in place.
        EditorActionReporter.report(12, 0);
    }

    public boolean isProcessing() {
        return processing;
    }

    public boolean isRunning() {
        return processing;
    }

    /**
     * Null while the processor runs, and afterwards when the processor made no bitmap.
     */
    public Bitmap getResult() {
        return result;
    }
}
