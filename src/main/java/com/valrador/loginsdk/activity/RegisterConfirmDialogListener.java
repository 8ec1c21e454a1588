/*
 * Dialog button handler that fills RegisterActivity's request parameters and starts a registration
 * request against the login URL, tagged with registerRequestId.
 */
package com.valrador.loginsdk.activity;

import android.content.DialogInterface;

import com.valrador.loginsdk.api.HttpUtil;

class RegisterConfirmDialogListener implements DialogInterface.OnClickListener {
  final RegisterActivity activity;

  RegisterConfirmDialogListener(RegisterActivity registerActivity) {
    activity = registerActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // buildRegisterParams runs first so that requestParams holds the registration fields when the
    // task is built from them.
    activity.buildRegisterParams();
    activity.new MapRequestTask(activity.registerRequestId, HttpUtil.loginUrl(), activity.requestParams).execute(new Void[0]);
  }
}
