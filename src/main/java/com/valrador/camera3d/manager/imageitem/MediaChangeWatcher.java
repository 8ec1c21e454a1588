/*
 * Tracks whether images in the internal or external media store have changed. register attaches
 * one observer to each collection, the observers raise a flag, and callers poll the flags and
 * reset them through the setters. unregister detaches both observers from the same context's
 * ContentResolver.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.MediaStore;

public class MediaChangeWatcher {
    protected final Context context;
    boolean internalChanged = false;
    boolean externalChanged = false;
    /**
     * Built with a null handler, so onChange runs on the thread that delivers the notification
     * rather than on a chosen looper.
     */
    protected final ContentObserver internalObserver = new InternalChangeObserver(this, null);
    protected final ContentObserver externalObserver = new ExternalChangeObserver(this, null);


    public MediaChangeWatcher(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }

    public synchronized boolean isInternalChanged() {
        return this.internalChanged;
    }

    public synchronized boolean isExternalChanged() {
        return this.externalChanged;
    }

    public synchronized void setInternalChanged(boolean flag) {
        this.internalChanged = flag;
    }

    public synchronized void setExternalChanged(boolean flag) {
        this.externalChanged = flag;
    }

    public void register() {
        // notifyForDescendants is true, so changes to individual image rows under each collection
        // URI also raise the flag.
        this.getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
        this.getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
    }

    public void unregister() {
        this.getContext().getContentResolver().unregisterContentObserver(internalObserver);
        this.getContext().getContentResolver().unregisterContentObserver(externalObserver);
    }
}
