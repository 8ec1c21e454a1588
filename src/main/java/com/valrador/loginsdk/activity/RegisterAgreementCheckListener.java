/*
 * Re-evaluates RegisterActivity's next button when the agreement checkbox toggles. Next is enabled
 * only when the box is checked and both the consumer and password fields contain text.
 */
package com.valrador.loginsdk.activity;

import android.widget.CompoundButton;

class RegisterAgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
  final RegisterActivity activity;

  RegisterAgreementCheckListener(RegisterActivity registerActivity) {
    activity = registerActivity;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Unchecking disables next whatever the fields hold.
    if (!isChecked || activity.consumerInput.getText().length() == 0 || activity.passwordInput.getText().length() == 0) {
      activity.nextButton.setEnabled(false);
    } else {
      activity.nextButton.setEnabled(true);
    }
  }
}
