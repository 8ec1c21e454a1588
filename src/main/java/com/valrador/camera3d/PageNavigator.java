/*
 * Contract for moving to one screen from a fixed set of targets; each implementer decides how a
 * given PageTarget is opened.
 */
package com.valrador.camera3d;

public interface PageNavigator {
    public static enum PageTarget {
        OPEN_SETTING,
        OPEN_CAMERA,
        OPEN_BANNER,
        OPEN_POSE,                       // 美女姿势
        OPEN_PORTRAIT_BEAUTIFY,
        OPEN_PHOTO_BEAUTIFY,
        OPEN_SCENE,
        OPEN_ALUBM,
        OPEN_CLOUD,
        OPEN_CONECTION_BOX,
        OPEN_SEARCH_WORLD,
        OPEN_PANAROMIC                   //全景拍摄界面
    }

    void navigate(PageTarget target);
}
