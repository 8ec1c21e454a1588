/*
 * Shows LoginActivity's account clear button only while the account field has focus and is
 * non-empty, and hides it whenever focus leaves.
 */
package com.valrador.loginsdk.activity;

import android.view.View;

class LoginAccountFocusListener implements View.OnFocusChangeListener {
  final LoginActivity activity;

  LoginAccountFocusListener(LoginActivity loginActivity) {
    activity = loginActivity;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Losing focus hides the button even when text remains, and gaining focus on an empty field
    // keeps it hidden.
    if (!hasFocus || activity.consumerInput.getText().length() <= 0) {
      activity.consumerClearButton.setVisibility(View.GONE);
    } else {
      activity.consumerClearButton.setVisibility(View.VISIBLE);
    }
  }
}
