/*
 * Timer task that asks the input method service to show the soft keyboard for
 * TextEditHelper.inputEdit. It runs on the Timer's thread and reads that static field when it
 * fires.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

final class ShowKeyboardTask extends TimerTask {
    public ShowKeyboardTask() {
        super();
    }

    @Override
    public void run() {
        ((InputMethodManager) TextEditHelper.inputEdit.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(TextEditHelper.inputEdit, 0);
    }
}
