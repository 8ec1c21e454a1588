package com.valrador.camera3d.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.valrador.camera3d.widget.S3dHorizontalScrollView;

/**
 * The filter strip along the bottom of the screen.
 */
public class CameraFilterHorizontalScrollView extends S3dHorizontalScrollView {

    public CameraFilterHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clears the chosen filter's highlight and scrolls back to the start.
     */
    public void resetSelection() {
        // The same call as CameraFilterScrollView.resetSelection, so either strip is reset the
        // same way.
        reset();
    }
}
