/*
 * Keeps FindPwVerifyCodeActivity's submit button enabled only while the watched field and the
 * activity's codeInput both hold text, rechecking after every edit.
 */
package com.valrador.loginsdk.activity;

import android.text.Editable;
import android.text.TextWatcher;

class FindPwVerifyCodeAltSubmitWatcher implements TextWatcher {
  final FindPwVerifyCodeActivity activity;

  FindPwVerifyCodeAltSubmitWatcher(FindPwVerifyCodeActivity findPwVerifyCodeActivity) {
    activity = findPwVerifyCodeActivity;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // codeInput is read at call time, but edits to codeInput itself do not run this check; only
    // the field this watcher is attached to does.
    if (s.length() == 0 || activity.codeInput.getText().length() == 0) {
      activity.submitButton.setEnabled(false);
    } else {
      activity.submitButton.setEnabled(true);
    }
  }
}
