/*
 * Shows RegisterActivity's consumer delete button only while the consumer field has focus and
 * contains text.
 */
package com.valrador.loginsdk.activity;

import android.view.View;

class RegisterFirstFocusListener implements View.OnFocusChangeListener {
  final RegisterActivity activity;

  RegisterFirstFocusListener(RegisterActivity registerActivity) {
    activity = registerActivity;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    // Losing focus hides it even with text present, and gaining focus on an empty field leaves it
    // hidden.
    if (!hasFocus || activity.consumerInput.getText().length() <= 0) {
      activity.deleteConsumerButton.setVisibility(View.GONE);
    } else {
      activity.deleteConsumerButton.setVisibility(View.VISIBLE);
    }
  }
}
