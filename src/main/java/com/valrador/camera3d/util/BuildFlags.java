/*
 * Static flags computed once, at class load, from the running platform's API level, plus a helper
 * that reads an int static field by reflection and falls back to a default.
 */
package com.valrador.camera3d.util;

import android.os.Build;

import java.lang.reflect.Field;

/**
 * This class enumerates build flags.
 */
public class BuildFlags {
    /**
     * True from API level 16 upward; each lettered JellyBean variant below applies the same test,
     * so they always hold the same value.
     */
    public static final boolean hasJellyBean =
            (Build.VERSION.SDK_INT >= 16);
    public static final boolean hasIceCreamSandwichMr1 =
            (Build.VERSION.SDK_INT >= 15);
    public static final boolean hasJellyBeanA =
            (Build.VERSION.SDK_INT >= 16);
    public static final boolean hasJellyBeanB =
            (Build.VERSION.SDK_INT >= 16);
    public static final boolean hasJellyBeanC =
            (Build.VERSION.SDK_INT >= 16);
    public static final boolean hasJellyBeanD =
            (Build.VERSION.SDK_INT >= 16);
    public static final boolean hasJellyBeanE =
            (Build.VERSION.SDK_INT >= 16);
    public static final boolean hasJellyBeanF =
            (Build.VERSION.SDK_INT >= 16);
    /**
     * Computed during static initialization through isKitKatOrLater, so it also counts a preview
     * build by its codename.
     */
    public static final boolean isKitKat = isKitKatOrLater();
    public static final boolean hasJellyBeanMr1 =
            (Build.VERSION.SDK_INT >= 17);
    public static final boolean hasJellyBeanMr1B =
            (Build.VERSION.SDK_INT >= 17);
    public static final boolean hasJellyBeanMr2 =
            (Build.VERSION.SDK_INT >= 18);
    public static final boolean hasJellyBeanMr2B =
            (Build.VERSION.SDK_INT >= 18);
    public static final boolean isKitKatB = isKitKatOrLater();

    public static int readStaticIntField(
            Class<?> classObj, String fieldName, Class<?> typeClassObj, int def) {
        try {
            Field field = classObj.getDeclaredField(fieldName);
            // For a static field getInt ignores its argument, so passing a Class object still
            // reads the value; any exception, such as a missing or inaccessible field, returns def
            // instead.
            return field.getInt(typeClassObj);
        } catch (Exception e) {
            return def;
        }
    }
    
    public static boolean isKitKatOrLater() {
        // Also true on a preview build whose codename matches, even while SDK_INT is still below
        // 19.
        return (Build.VERSION.SDK_INT >= 19) || "KeyLimePie".equals(Build.VERSION.CODENAME);
    }
}
