/*
 * Content observer that sets the owning MediaChangeWatcher's external flag and logs the URI
 * whenever a change is reported under the URI it is registered for.
 */
package com.valrador.camera3d.manager.imageitem;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

class ExternalChangeObserver extends ContentObserver {
    final MediaChangeWatcher watcher;

    ExternalChangeObserver(MediaChangeWatcher watcher, Handler handler) {
        super(handler);
        this.watcher = watcher;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);
        // Stays true until the watcher's setExternalChanged(false) clears it.
        watcher.externalChanged = true;
        Log.d("observer", "extPhotosContentObserver uri is " + uri);
    }
}
