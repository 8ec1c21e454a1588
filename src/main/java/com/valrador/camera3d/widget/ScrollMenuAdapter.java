package com.valrador.camera3d.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * What S3dHorizontalScrollView and S3dScrollView read to build their item strip.
 */
public abstract class ScrollMenuAdapter {

    public abstract int getCount();

    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * @return the position to show as selected, or -1 for none
     */
    public abstract int getSelectedIndex();

    /**
     * @return true if the strip puts a separator before its second item
     */
    public abstract boolean hasSeparator();
}
