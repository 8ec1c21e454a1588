package com.valrador.camera3d.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.valrador.camera3d.widget.S3dScrollView;

/**
 * The filter strip along the side of the screen.
 */
public class CameraFilterScrollView extends S3dScrollView {

    public CameraFilterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the chosen filter's highlight and scrolls back to the start.
     */
    public void resetSelection() {
        // The same call as CameraFilterHorizontalScrollView.resetSelection, so both strips reset
        // alike.
        reset();
    }
}
