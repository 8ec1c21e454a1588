/*
 * Content observer that sets the owning MediaChangeWatcher's internal flag and logs the URI
 * whenever a change is reported under the URI it watches.
 */
package com.valrador.camera3d.manager.imageitem;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

class InternalChangeObserver extends ContentObserver {
    final MediaChangeWatcher watcher;

    InternalChangeObserver(MediaChangeWatcher watcher, Handler handler) {
        super(handler);
        this.watcher = watcher;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // Stays true until the watcher's setInternalChanged(false) clears it.
        watcher.internalChanged = true;
        Log.d("observer", "extVideosContentObserver uri is " + uri);

    }
}
