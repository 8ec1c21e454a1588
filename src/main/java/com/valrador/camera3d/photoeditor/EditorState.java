/*
 * Plain mutable holder for the header's restorable state: which selection-bar item gets focus,
 * whether each arrow starts enabled, and the bitmap to show.
 */
package com.valrador.camera3d.photoeditor;

import android.graphics.Bitmap;

public class EditorState {
    public int focusItem;
    public boolean previousEnabled;
    public boolean nextEnabled;
    public Bitmap image;
    
    public EditorState(int focusItem, boolean previousEnabled, boolean nextEnabled, Bitmap bm) {
        this.focusItem = focusItem;
        this.previousEnabled = previousEnabled;
        this.nextEnabled = nextEnabled;
        this.image = bm;
    }
}
