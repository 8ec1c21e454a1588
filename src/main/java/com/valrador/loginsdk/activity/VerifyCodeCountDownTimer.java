/*
 * Counts down for FindPwVerifyCodeActivity's get-code button. Each tick shows the whole seconds
 * left plus a suffix and keeps the button disabled, and finishing re-enables it with a retry
 * label.
 */
package com.valrador.loginsdk.activity;

import android.os.CountDownTimer;

import com.valrador.loginsdk.ResourceIds;

class VerifyCodeCountDownTimer extends CountDownTimer {
  final FindPwVerifyCodeActivity activity;

  VerifyCodeCountDownTimer(FindPwVerifyCodeActivity findPwVerifyCodeActivity, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.activity = findPwVerifyCodeActivity;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // Integer division truncates, so 59,400 ms remaining shows as 59.
    activity.getCodeButton.setText((millisUntilFinished / 1000) + activity.getResources().getString(ResourceIds.Strings2.lib_count_down));
    activity.getCodeButton.setEnabled(false);
  }

  @Override
  public void onFinish() {
    activity.getCodeButton.setEnabled(true);
    activity.getCodeButton.setText(activity.getResources().getString(ResourceIds.Strings2.lib_get_verifycode_again));
    cancel();
  }
}
