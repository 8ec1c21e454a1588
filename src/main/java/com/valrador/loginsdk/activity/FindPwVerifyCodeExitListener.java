/*
 * Dialog button handler that ends FindPwVerifyCodeActivity when pressed.
 */
package com.valrador.loginsdk.activity;

import android.content.DialogInterface;

class FindPwVerifyCodeExitListener implements DialogInterface.OnClickListener {
  final FindPwVerifyCodeActivity activity;

  FindPwVerifyCodeExitListener(FindPwVerifyCodeActivity findPwVerifyCodeActivity) {
    activity = findPwVerifyCodeActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Ignores which dialog and button fired, so any click bound here finishes the activity.
    activity.finish();
  }
}
