/*
 * Watches RegisterActivity's password field. It shows the delete button while the field holds text
 * and enables next only when the password and consumer fields both hold text and the agreement box
 * is checked.
 */
package com.valrador.loginsdk.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class RegisterSecondTextWatcher implements TextWatcher {
  final RegisterActivity activity;

  RegisterSecondTextWatcher(RegisterActivity registerActivity) {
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
      activity.deletePasswordButton.setVisibility(View.VISIBLE);
    } else {
      activity.deletePasswordButton.setVisibility(View.GONE);
    }
    // This is the same three-way rule as the consumer watcher and the checkbox listener, so next
    // ends in the same state whichever of the three inputs changed last.
    if (s.length() == 0 || activity.consumerInput.getText().length() == 0 || !activity.agreementCheckBox.isChecked()) {
      activity.nextButton.setEnabled(false);
    } else {
      activity.nextButton.setEnabled(true);
    }
  }
}
