/*
 * Dialog button handler for FindPwVerifyCodeActivity that does nothing on click, so pressing its
 * button only lets the dialog's default dismissal happen.
 */
package com.valrador.loginsdk.activity;

import android.content.DialogInterface;

class FindPwVerifyCodeNoOpListener implements DialogInterface.OnClickListener {
  final FindPwVerifyCodeActivity activity;

  FindPwVerifyCodeNoOpListener(FindPwVerifyCodeActivity findPwVerifyCodeActivity) {
    activity = findPwVerifyCodeActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
