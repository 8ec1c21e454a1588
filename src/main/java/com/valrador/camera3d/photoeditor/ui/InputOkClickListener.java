/*
 * OK button of the text input dialog: it reports action 25 with the typed text, then closes the
 * dialog. The text must be read first, because dismiss() sets TextEditHelper.inputEdit to null.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.view.View;

import com.valrador.camera3d.photoeditor.EditorActionReporter;

final class InputOkClickListener implements View.OnClickListener {
    public InputOkClickListener() {
        super();
    }

    @Override
    public void onClick(View v) {
        EditorActionReporter.report(25, TextEditHelper.inputEdit.getText().toString());
        TextEditHelper.dismiss();
    }
}
