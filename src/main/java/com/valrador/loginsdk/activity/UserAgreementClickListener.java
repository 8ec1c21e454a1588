/*
 * Click handler that closes UserAgreementActivity by finishing it, whichever view was clicked.
 */
package com.valrador.loginsdk.activity;

import android.view.View;

class UserAgreementClickListener implements View.OnClickListener {
  final UserAgreementActivity activity;

  UserAgreementClickListener(UserAgreementActivity userAgreementActivity) {
    activity = userAgreementActivity;
  }

  @Override
  public void onClick(View v) {
    activity.finish();
  }
}
