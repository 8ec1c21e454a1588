package com.valrador.camera3d.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.valrador.uo.vn.vrcamera.R;

/**
 * The app's one waiting dialog. Each show replaces the dialog shown before it; every dismiss form
 * closes the current one. The frames, when given, play in a loop on the dialog's image.
 */
public class LoadingDialog {

    private static final int FRAME_DURATION = 100;

    /**
     * Message sent to the handler given to show(Context, boolean, boolean, Handler) when the user
     * cancels the dialog.
     */
    private static final int MSG_CANCELED = 4;

    /**
     * Only one dialog exists at a time; it holds the context it was made with until dismissed.
     */
    private static Dialog dialog;

    public static void show(Context context) {
        show(context, null, false);
    }

    /**
     * @param frames drawable ids played in turn, or null for the still image of the layout
     * @param cancelable whether Back closes the dialog
     */
    public static void show(Context context, int[] frames, boolean cancelable) {
        // The old dialog is closed first, so a second show never leaves two on screen.
        dismiss();
        dialog = new Dialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_process_anim);
        dialog.setCancelable(cancelable);
        // Outside touches never close it here; only the handler form turns that on.
        dialog.setCanceledOnTouchOutside(false);
        if (frames != null && frames.length > 0) {
            AnimationDrawable animation = new AnimationDrawable();
            for (int frame : frames) {
                animation.addFrame(context.getResources().getDrawable(frame), FRAME_DURATION);
            }
            animation.setOneShot(false);
            ImageView image = (ImageView) dialog.findViewById(R.id.progress_animation);
            image.setImageDrawable(animation);
            animation.start();
        }
        dialog.show();
    }

    /**
     * Shows the default dialog; when the user cancels it, MSG_CANCELED goes to the handler.
     */
    public static void show(Context context, boolean cancelOnTouchOutside, boolean cancelable,
            final Handler handler) {
        show(context, null, cancelable);
        // Set after the base show, which always turns outside touches off.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // dismiss() does not cancel, so only Back or an outside touch sends MSG_CANCELED.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_CANCELED);
                }
            }
        });
    }

    public static void showLoading(Context context, int[] frames, boolean cancelable) {
        show(context, frames, cancelable);
    }

    public static void showDialog(Context context, int[] frames, boolean cancelable) {
        show(context, frames, cancelable);
    }

    public static void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when it was not showing, so later dismiss calls do nothing.
            dialog = null;
        }
    }

    public static void dismissLoading() {
        dismiss();
    }

    public static void hideLoading() {
        dismiss();
    }

    public static void closeDialog() {
        dismiss();
    }
}
