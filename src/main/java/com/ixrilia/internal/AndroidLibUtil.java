package com.ixrilia.internal;

import android.app.Application;

import java.io.InputStream;

/**
 * Access to the Android application the library runs in.
 */
public final class AndroidLibUtil {

    private AndroidLibUtil() {
    }

    /**
     * The application of this process, read from the platform's ActivityThread by reflection;
     * null when the platform does not give it.
     */
    public static Application getApplication() {
        try {
            // ActivityThread is a hidden platform class, reached by reflection; any failure there,
            // such as the method being absent, gives null.
            return (Application) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A settings file shared by the Ixrilia Controller companion app. No companion app is known
     * to this library build, so there is none: null.
     */
    public static InputStream getSharedInputFile(final String fileName) {
        return null;
    }
}
