/*
 * Watches LoginActivity's account field. It shows the clear button while the field holds text and
 * enables the login button only when both the account and password fields are non-empty.
 */
package com.valrador.loginsdk.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class LoginAccountTextWatcher implements TextWatcher {
  final LoginActivity activity;

  LoginAccountTextWatcher(LoginActivity loginActivity) {
    activity = loginActivity;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    if (s.length() <= 0) {
      activity.consumerClearButton.setVisibility(View.GONE);
    } else {
      activity.consumerClearButton.setVisibility(View.VISIBLE);
    }
    // Password text is read live. Typing an account while the password is empty keeps login
    // disabled, and clearing the account disables it again.
    if (activity.passwordInput.getText().length() == 0 || s.length() == 0) {
      activity.loginButton.setEnabled(false);
    } else {
      activity.loginButton.setEnabled(true);
    }
  }
}
