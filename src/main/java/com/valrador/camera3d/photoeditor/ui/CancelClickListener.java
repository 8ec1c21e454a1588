/*
 * Handles the cancel button of the text input dialog by closing that dialog through
 * TextEditHelper.dismiss(), which also clears the helper's static references.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        TextEditHelper.dismiss();
    }
}
