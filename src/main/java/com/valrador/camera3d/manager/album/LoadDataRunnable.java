/*
 * Runs the stereo media scan on a worker thread. It then posts message 0 so AlbumMessageHandler
 * updates the adapter, and clears scanThread to mark the scan finished.
 */
package com.valrador.camera3d.manager.album;

import android.os.Message;

class LoadDataRunnable implements Runnable{
    final ImageAlbumActivity activity;
    
    LoadDataRunnable(final ImageAlbumActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        activity.loadStereoMedia();
        Message msg = Message.obtain();
        // stereo media scan finished
        msg.what = 0;
        activity.handler.sendMessage(msg);
        activity.scanThread = null;
    }
}
