/*
 * Forwards its actions to the handler given at construction and never dismisses itself. Cancel is
 * turned off and Back is consumed, so the dialog stays up until whoever handles messages 5 and 8
 * closes it.
 */
package com.valrador.camera3d.camera.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.valrador.uo.vn.vrcamera.R;

/**
 * Tells that the 3D photo could not be made. Retry (and Back) posts message 5, help posts
 * message 8; the handler dismisses the dialog.
 */
public class CaptureDialog extends AlertDialog implements View.OnClickListener,
        DialogInterface.OnKeyListener {
    Context context;
    Handler handler;

    public CaptureDialog(Context context, int theme, Handler handler) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored constructor context is used for inflation, so the layout gets that context's
        // theme.
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_view_cry, null);
        layout.findViewById(R.id.retryBtn).setOnClickListener(this);
        layout.findViewById(R.id.btn_help).setOnClickListener(this);
        setContentView(layout);
        setOnKeyListener(this);
        // Touches outside the dialog and Back no longer close it; Back goes through onKey instead.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Once the dialog is dismissed, a click still queued is dropped, so it cannot send a
        // message a second time.
        if (!isShowing()) {
            return;
        }
        if (v.getId() == R.id.btn_help) {
            handler.sendEmptyMessage(8);
        } else {
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back produces both a down and an up event. Sending only on up gives one message per
            // press, while returning true for both stops the default handling.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                handler.sendEmptyMessage(5);
            }
            return true;
        }
        return false;
    }
}
