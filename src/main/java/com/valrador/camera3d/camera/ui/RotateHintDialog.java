package com.valrador.camera3d.camera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.valrador.uo.vn.vrcamera.R;

/**
 * Warns that the phone turned too far between the two shots of a 3D photo. Back cancels it.
 */
public class RotateHintDialog extends AlertDialog {
    Context context;

    public RotateHintDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate comes first, so the inflated view replaces AlertDialog's standard layout.
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_view_rotate_over, null));
        // Back and a touch outside both dismiss the dialog.
        setCancelable(true);
    }
}
