/*
 * Shows RegisterActivity's password delete button only while the password field has focus and
 * contains text.
 */
package com.valrador.loginsdk.activity;

import android.view.View;

class RegisterSecondFocusListener implements View.OnFocusChangeListener {
  final RegisterActivity activity;

  RegisterSecondFocusListener(RegisterActivity registerActivity) {
    activity = registerActivity;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Losing focus hides it even with text present, and gaining focus on an empty field leaves it
    // hidden.
    if (!hasFocus || activity.passwordInput.getText().length() <= 0) {
      activity.deletePasswordButton.setVisibility(View.GONE);
    } else {
      activity.deletePasswordButton.setVisibility(View.VISIBLE);
    }
  }
}
