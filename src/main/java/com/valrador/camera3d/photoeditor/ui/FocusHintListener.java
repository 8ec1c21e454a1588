/*
 * Hides an empty EditText's hint while the field has focus and brings it back when focus leaves.
 * The hint is parked in the view's tag on focus gain and read back on focus loss. Nothing changes
 * while the field holds text, so restoring relies on an earlier focus gain having filled the tag.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.view.View;
import android.widget.EditText;

final class FocusHintListener implements View.OnFocusChangeListener {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText editText = (EditText) v;
        if (editText.getText().length() == 0) {
            if (hasFocus) {
                editText.setTag(editText.getHint().toString());
                editText.setHint("");
            } else {
                editText.setHint(editText.getTag().toString());
            }
        }
    }
}
