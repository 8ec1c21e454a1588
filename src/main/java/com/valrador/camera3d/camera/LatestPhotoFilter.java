package com.valrador.camera3d.camera;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Lets the photo files of a folder through: .jpg, .jpeg, .png and .jps.
 */
class LatestPhotoFilter implements FileFilter {
    final AsyncTask loader;

    LatestPhotoFilter(AsyncTask loader) {
        this.loader = loader;
    }

    @Override
    public boolean accept(File file) {
        // Directories are rejected even when their names end in a photo extension.
        if (!file.isFile()) {
            return false;
        }
        // Locale.US keeps lowercasing the same whatever the device language; a Turkish locale, for
        // one, lowercases 'I' differently.
        String name = file.getName().toLowerCase(Locale.US);
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".jps");
    }
}
