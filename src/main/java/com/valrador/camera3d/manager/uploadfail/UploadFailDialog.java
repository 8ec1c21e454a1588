/*
 * An AlertDialog with one message line and an OK button, built from a custom layout in onCreate.
 * It is made non-cancelable, so it closes only through OK or Back, both of which dismiss it and
 * call Callback.onConfirm.
 */
package com.valrador.camera3d.manager.uploadfail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valrador.uo.vn.vrcamera.R;

public class UploadFailDialog extends AlertDialog {
	private String tag = "FailDialog";
    private TextView messageText;
    private Button okButton;
    /**
     * Package-visible so both listeners can call it; may be null, which they check.
     */
    Callback listener = null;
    private Context context;
    public UploadFailDialog(Context context, int theme, Callback listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(final Bundle icicle) {

        super.onCreate(icicle);

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.dialog_upload_fail, null);

        messageText = (TextView) view.findViewById(R.id.dialog_txt);
        okButton = (Button) view.findViewById(R.id.btn_ok);

        okButton.setOnClickListener(new OkClickListener(this));
        setContentView(view);
        // The keyListener field is set at construction, before onCreate runs, so it is ready here.
        setOnKeyListener(keyListener);
        setCancelable(false);
    }

    DialogInterface.OnKeyListener keyListener = new BackKeyListener(this);

    /**
     * messageText exists only after onCreate, which runs on the first show, so call this after
     * show().
     */
    public void setMessage(int message) {
        messageText.setText(message);
    }

    public void setButtonText(int text) {
        okButton.setText(text);
    }

    public interface Callback {
        public void onConfirm();
    }
}
