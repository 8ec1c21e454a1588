package com.valrador.camera3d.photoeditor;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Queued by PhotoRenderer.setFilter2 and run on the GL thread: stores the filter on the renderer.
 */
class SetFilterRunnable implements Runnable {

    final PhotoView.PhotoRenderer renderer;
    final GPUImageFilter filter;

    SetFilterRunnable(PhotoView.PhotoRenderer renderer, GPUImageFilter filter) {
        this.renderer = renderer;
        this.filter = filter;
    }

    @Override
    public void run() {
        // Written on the GL thread, the same thread on which the renderer reads the field.
        renderer.filter = filter;
    }
}
