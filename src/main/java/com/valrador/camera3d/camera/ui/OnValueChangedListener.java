package com.valrador.camera3d.camera.ui;

/** Reports a value has been changed. */
public interface OnValueChangedListener {
    /**
     * fromUI tells whether the change came from the user interface rather than code.
     */
    public void onValueChanged(int index, boolean fromUI);
}
