/*
 * Keeps the filter types as an enum whose declaration order is the order of every list given out.
 * getFilterTypes walks the enum values and leaves out ORIGINAL, and getStickerList returns the
 * same result. The front and back creators both go through one switch that builds a new GPUImage
 * filter object on each call, so callers never share a filter instance. A type with no case of its
 * own falls back to the plain filter.
 */
package com.valrador.camera3d.dialog;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.valrador.uo.vn.vrcamera.R;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The GPU filters of the camera and the editor. The filter list is in the order of the
 * camera_filter_names and camera_filter_icons arrays, which name and picture each filter.
 */
public class StickerRepository {

    /**
     * Inserting a constant shifts the list position of every later one, so the name and icon
     * arrays must change in step.
     */
    public enum StickerInfo {
        ORIGINAL,
        LOOKUP_AMATORKA,
        SEPIA,
        GRAYSCALE,
        SKETCH,
        TOON,
        EMBOSS,
        POSTERIZE,
        VIGNETTE,
        CROSSHATCH,
        HALFTONE,
        INVERT,
        CONTRAST,
        SATURATION
    }

    /**
     * Tunes a filter's strength; the filters here are used at their set strength.
     */
    public static class FilterAdjuster {
    }

    /**
     * Every filter, without ORIGINAL, which the filter strips put first themselves.
     */
    public static ArrayList<StickerInfo> getFilterTypes() {
        // Each call builds a new list, so a caller may change it without affecting other callers.
        ArrayList<StickerInfo> types = new ArrayList<StickerInfo>();
        for (StickerInfo type : StickerInfo.values()) {
            // With these 14 constants the list holds 13 entries, and LOOKUP_AMATORKA is at
            // position 0.
            if (type != StickerInfo.ORIGINAL) {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * The same filters, as the editor lists them.
     */
    public static ArrayList<StickerInfo> getStickerList() {
        return getFilterTypes();
    }

    public static GPUImageFilter createFrontFilter(Context context, StickerInfo type) {
        // Front and back get the same kind of filter but separate objects, since createFilter
        // builds a new one each time.
        return createFilter(context, type);
    }

    public static GPUImageFilter createBackFilter(Context context, StickerInfo type) {
        return createFilter(context, type);
    }

    /**
     * ORIGINAL is the plain GPUImageFilter, which draws the picture unchanged.
     */
    private static GPUImageFilter createFilter(Context context, StickerInfo type) {
        // ORIGINAL and any type without its own case take the default branch, so an unhandled type
        // still renders the picture unchanged.
        switch (type) {
        case LOOKUP_AMATORKA:
            GPUImageLookupFilter lookup = new GPUImageLookupFilter();
            // The lookup bitmap is decoded from resources again on every call for this type.
            lookup.setBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.lookup_amatorka));
            return lookup;
        case SEPIA:
            return new GPUImageSepiaToneFilter();
        case GRAYSCALE:
            return new GPUImageGrayscaleFilter();
        case SKETCH:
            return new GPUImageSketchFilter();
        case TOON:
            return new GPUImageToonFilter();
        case EMBOSS:
            return new GPUImageEmbossFilter();
        case POSTERIZE:
            return new GPUImagePosterizeFilter();
        case VIGNETTE:
            return new GPUImageVignetteFilter();
        case CROSSHATCH:
            return new GPUImageCrosshatchFilter();
        case HALFTONE:
            return new GPUImageHalftoneFilter();
        case INVERT:
            return new GPUImageColorInvertFilter();
        case CONTRAST:
            // In GPUImage a contrast of 1.0 leaves the picture unchanged, so 1.5 raises the
            // contrast.
            return new GPUImageContrastFilter(1.5f);
        case SATURATION:
            // A saturation of 1.0 leaves colours unchanged, so 1.5 makes them stronger.
            return new GPUImageSaturationFilter(1.5f);
        case ORIGINAL:
        default:
            return new GPUImageFilter();
        }
    }
}
