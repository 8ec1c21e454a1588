/*
 * Watches LoginActivity's password field. It shows the clear button while the field holds text and
 * enables login only when both the password and account fields are non-empty.
 */
package com.valrador.loginsdk.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class LoginPasswordTextWatcher implements TextWatcher {
  final LoginActivity activity;

  LoginPasswordTextWatcher(LoginActivity loginActivity) {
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
    if (s.length() > 0) {
      activity.passwordClearButton.setVisibility(View.VISIBLE);
    } else {
      activity.passwordClearButton.setVisibility(View.GONE);
    }
    // Account text is read live. A typed password with an empty account leaves login disabled
    // until the account is filled.
    if (activity.consumerInput.getText().length() == 0 || s.length() == 0) {
      activity.loginButton.setEnabled(false);
    } else {
      activity.loginButton.setEnabled(true);
    }
  }
}
