package com.valrador.camera3d.camera.ui;

/**
 * Something that shows the state of a focus: running, succeeded, failed or none.
 */
public interface FocusIndicator {
    void showStart(int orientation);

    void showSuccess(boolean timeout);

    void showFail(boolean timeout);

    void clear();
}
