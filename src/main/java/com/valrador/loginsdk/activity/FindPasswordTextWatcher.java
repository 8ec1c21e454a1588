/*
 * Watches a text field on FindPasswordActivity and ties the clear button's visibility and the next
 * button's enabled state to whether that field holds any text.
 */
package com.valrador.loginsdk.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class FindPasswordTextWatcher implements TextWatcher {
  final FindPasswordActivity activity;

  FindPasswordTextWatcher(FindPasswordActivity findPasswordActivity) {
    activity = findPasswordActivity;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before,
      int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Only afterTextChanged acts, on the final content. Typing one character shows clear and
    // enables next, and deleting the last one hides clear and disables next.
    if (s.length() != 0) {
      activity.clearButton.setVisibility(View.VISIBLE);
      activity.nextButton.setEnabled(true);
    } else {
      activity.clearButton.setVisibility(View.GONE);
      activity.nextButton.setEnabled(false);
    }
  }
}
