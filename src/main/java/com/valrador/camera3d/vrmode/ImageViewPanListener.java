/*
 * Forwards each (x, y) pair it receives to both the left and right image views, calling b then e
 * on each.
 */
package com.valrador.camera3d.vrmode;

class ImageViewPanListener implements com.polites.android.o {

    final VrImageViewActivity activity;

    ImageViewPanListener(VrImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(float x, float y) {
        activity.leftImage.b(x, y);
        activity.leftImage.e();
        activity.rightImage.b(x, y);
        activity.rightImage.e();
    }

}
