/*
 * Click listener that does nothing; TextEditHelper sets it on the input field of its dialog.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener{
    public NoOpClickListener() {
        super();
    }

    @Override
    public void onClick(View v) {
        //do nothing
    }
}
