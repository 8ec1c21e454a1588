/*
 * OK button of the save confirmation dialog. It switches the clicked view's background to
 * ic_save_ok and reports action 15 with 0 and 200L, where the cancel button reports 16.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.view.View;

import com.valrador.camera3d.photoeditor.EditorActionReporter;
import com.valrador.uo.vn.vrcamera.R;

final class OkSaveClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        v.setBackgroundResource(R.drawable.ic_save_ok);
        EditorActionReporter.report(15, 0, 200L);
    }
}
