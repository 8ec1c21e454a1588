package com.valrador.loginsdk.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.valrador.loginsdk.ResourceIds;

public class LoadingDialog {
    /**
     * Holds only the latest dialog: a second show first dismisses the earlier one, then replaces
     * the reference.
     */
    private static Dialog dialog;

    /**
     * 显示默认的dialog
     */
    public static void showDefaultLoading(Context context) {
        showLoading(context, LoadingFrames.loadingFrames);
    }

    /**
     * 显示不可取消的等待dialog
     * @param context 上下文
     * @param frames 图片序列（未使用）
     */
    public static void showLoading(Context context, int[] frames) {
        showLoadingDialog(context, frames, false);
    }

    /**
     * 显示等待dialog
     * @param context 上下文
     * @param frames 图片序列（未使用）
     * @param isCancel 是否可以取消
     */
    public static void showLoadingDialog(Context context, int[] frames, boolean isCancel) {
        dismissLoading();
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(isCancel);
        dialog.setCanceledOnTouchOutside(isCancel);
        dialog.show();
        // Set after show(), since AlertDialog installs its own content when first shown and would
        // replace a layout set earlier.
        dialog.setContentView(ResourceIds.Layout2.widget_waitting_dialog);
    }

    public static void show(Context context) {
        showDefaultLoading(context);
    }

    public static void dismiss() {
        dismissLoading();
    }

    public static void dismissLoading() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
