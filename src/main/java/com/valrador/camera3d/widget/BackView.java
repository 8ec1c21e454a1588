package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The back button of the app's title bars: the login SDK's BackView under the app's package.
 */
public class BackView extends com.valrador.loginsdk.widget.BackView {

    public BackView(Context context) {
        super(context);
    }

    /**
     * This constructor lets layouts inflate the view from XML.
     */
    public BackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
