/*
 * Shows a non-cancelable dialog with a check button and a once-more button, wired through listener
 * classes that post to the handler given at construction. Check sends message 3 carrying the data
 * map, while once-more and the back key both send message 4 with no payload. The listeners read
 * this dialog's package-visible fields directly.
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

import java.util.Map;

public class SmileDialog extends AlertDialog {

    String tag = "MySmileDialog";
    Handler handler;
    Context context;
    /**
     * Passed through unchanged as the object of the check message; this class never reads it.
     */
    Map<String, Object> data;

    DialogInterface.OnKeyListener keyListener = new SmileKeyListener(this);

    public SmileDialog(Context context, int theme, Handler handler, Map<String, Object> data) {
        super(context, theme);
        this.context = context;
        this.handler = handler;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mLayout = mInflater.inflate(R.layout.dialog_view_smile, null);
        Button btnCheck = (Button) mLayout.findViewById(R.id.check);
        Button btnOnceMore = (Button) mLayout.findViewById(R.id.onceMore);
        btnCheck.setOnClickListener(new SmileCheckListener(this));
        btnOnceMore.setOnClickListener(new SmileOnceMoreListener(this));
        this.setContentView(mLayout);
        this.setOnKeyListener(keyListener);
        // Keeps back and outside taps from cancelling the dialog; back is reported through the key
        // listener as message 4.
        this.setCancelable(false);
    }
}
