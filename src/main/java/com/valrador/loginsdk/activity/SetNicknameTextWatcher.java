/*
 * Watches SetNicknameActivity's nickname field. It toggles the clear button, enables save with
 * white text only for a changed name of at least four characters, and updates a character counter.
 */
package com.valrador.loginsdk.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.valrador.loginsdk.ResourceIds;

class SetNicknameTextWatcher implements TextWatcher {
  final SetNicknameActivity activity;

  SetNicknameTextWatcher(SetNicknameActivity setNicknameActivity) {
    activity = setNicknameActivity;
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
      activity.clearButton.setVisibility(View.VISIBLE);
    } else {
      activity.clearButton.setVisibility(View.GONE);
    }
    // Save needs at least 4 characters and text that differs from activity.nickname. For example,
    // "abc" or the unchanged name keeps save disabled and colored login_album_done.
    if (s.length() >= 4 && !s.toString().equals(activity.nickname)) {
      activity.saveButton.setEnabled(true);
      activity.saveButton.setTextColor(activity.getResources().getColor(ResourceIds.Color2.login_white));
    } else {
      activity.saveButton.setEnabled(false);
      activity.saveButton.setTextColor(activity.getResources().getColor(ResourceIds.Color2.login_album_done));
    }
    // Shows the current length over 20, for example "7/20". The 20 is only displayed here and is
    // not enforced by this watcher.
    activity.charCountText.setText(s.length() + "/20");
  }
}
