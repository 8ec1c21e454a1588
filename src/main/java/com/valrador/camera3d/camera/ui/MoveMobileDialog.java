/*
 * Shows a dialog built from an inflated layout with a close button and a no-warn button. Each
 * button, and the back key, posts a numbered message to the handler passed in at construction
 * through small listener classes that read this dialog's package-visible fields. Close and back
 * both send 6, and no-warn sends 7. The dialog is made non-cancelable, so user input reaches the
 * caller only as these messages.
 */
package com.valrador.camera3d.camera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.valrador.uo.vn.vrcamera.R;

public class MoveMobileDialog extends AlertDialog {
    String tag = "MyMoveMobileDialog";
    Context context;
    /**
     * Read directly by the package's listener classes; it must be set through the constructor
     * before any button or key event arrives.
     */
    Handler handler;

    /**
     * Created at field initialisation, so it exists before onCreate installs it.
     */
    DialogInterface.OnKeyListener keyListener = new MoveMobileKeyListener(this);

    public MoveMobileDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mLayout = mInflater.inflate(R.layout.dialog_view_move_mobile, null);
        Button btnClose = (Button) mLayout.findViewById(R.id.close);
        Button btnNoWarn = (Button) mLayout.findViewById(R.id.noWarn);
        btnClose.setOnClickListener(new MoveMobileCloseListener(this));
        btnNoWarn.setOnClickListener(new MoveMobileNoWarnListener(this));
        this.setContentView(mLayout);
        this.setOnKeyListener(keyListener);
        // Stops back and outside taps from cancelling the dialog on their own; the key listener
        // turns back into message 6 instead.
        this.setCancelable(false);
    }
}
