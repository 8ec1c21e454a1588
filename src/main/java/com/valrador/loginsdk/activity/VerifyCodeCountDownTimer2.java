/*
 * Count-down for the verify-code button: each tick shows the whole seconds left and keeps the
 * button disabled, and finishing re-enables it with the get-again text.
 */
package com.valrador.loginsdk.activity;

import android.os.CountDownTimer;

// 更换验证码倒计时
class VerifyCodeCountDownTimer2 extends CountDownTimer {
    final RegisterVerifyCodeActivity activity;

    VerifyCodeCountDownTimer2(RegisterVerifyCodeActivity activity, long inFuture, long
                              interval) {
        super(inFuture, interval);
        this.activity = activity;
    }

    public void onFinish() {
        activity.getCodeText.setEnabled(true);
        activity.getCodeText.setText(
                activity.getResources().getString(
                        com.valrador.loginsdk.ResourceIds.Strings2.lib_get_verifycode_again));
        cancel();
    }

    @Override
    public void onTick(long countTime) {
        // countTime is in milliseconds and integer division drops the fraction, so 59400 ms shows
        // 59 followed by the count-down string.
        activity.getCodeText.setText(
                (countTime / 1000) + activity.getResources().getString(
                        com.valrador.loginsdk.ResourceIds.Strings2.lib_count_down));
        activity.getCodeText.setEnabled(false);
    }
}
