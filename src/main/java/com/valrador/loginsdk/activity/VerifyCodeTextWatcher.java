/*
 * Watches the verify code field and, after every edit, enables the activity's submit button
 * exactly when the text has at least one character; the two other callbacks do nothing.
 */
package com.valrador.loginsdk.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables submit only when the verify code field is non-empty.
 */
class VerifyCodeTextWatcher implements TextWatcher {
    final RegisterVerifyCodeActivity activity;

    VerifyCodeTextWatcher(RegisterVerifyCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every change, so clearing the field disables submit again.
        activity.submitButton.setEnabled(s.length() != 0);
    }
}
