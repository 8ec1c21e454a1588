/*
 * Shows LoginActivity's password clear button only while the password field has focus and holds
 * text, and hides it as soon as focus leaves.
 */
package com.valrador.loginsdk.activity;

import android.view.View;

class LoginPasswordFocusListener implements View.OnFocusChangeListener {
  final LoginActivity activity;

  LoginPasswordFocusListener(LoginActivity loginActivity) {
    activity = loginActivity;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Either condition alone hides it: a filled field without focus, or a focused empty field.
    if (activity.passwordInput.getText().length() <= 0 || !hasFocus) {
      activity.passwordClearButton.setVisibility(View.GONE);
    } else {
      activity.passwordClearButton.setVisibility(View.VISIBLE);
    }
  }
}
