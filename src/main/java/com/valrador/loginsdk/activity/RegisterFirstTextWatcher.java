/*
 * Watches RegisterActivity's consumer field. It shows the delete button while the field holds text
 * and enables next only when the consumer and password fields both hold text and the agreement box
 * is checked.
 */
package com.valrador.loginsdk.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class RegisterFirstTextWatcher implements TextWatcher {
  final RegisterActivity activity;

  RegisterFirstTextWatcher(RegisterActivity registerActivity) {
    activity = registerActivity;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    if (s.length() != 0) {
      activity.deleteConsumerButton.setVisibility(View.VISIBLE);
    } else {
      activity.deleteConsumerButton.setVisibility(View.GONE);
    }
    // All three conditions are rechecked on each edit. For example, filled fields with the box
    // unchecked keep next disabled, matching RegisterAgreementCheckListener's rule.
    if (s.length() == 0 || activity.passwordInput.getText().length() == 0 || !activity.agreementCheckBox.isChecked()) {
      activity.nextButton.setEnabled(false);
    } else {
      activity.nextButton.setEnabled(true);
    }
  }
}
