/*
 * Builds centred custom toasts from one inflated layout with a message and an optional icon. Each
 * builder inflates a fresh view and stores it and its children in static fields, but reuses one
 * shared Toast created with the first caller's context. The overloads only forward to makeToast,
 * makeToastHideIcon or makeToastWithText, and each returns the configured toast without showing
 * it, so callers must call show().
 */
package com.valrador.loginsdk.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrador.loginsdk.ResourceIds;

public class ToastUtils {
    /**
     * Created on the first call and reused afterwards, so each new view replaces the one set by
     * the previous call.
     */
    public static Toast toast;
    /**
     * These point at the most recently inflated layout and are overwritten by every builder call.
     */
    public static TextView messageView;
    public static ImageView iconView;
    public static View toastView;

    public static Toast makeToast(Context context, int messageId, int iconId, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A null parent leaves the layout unattached; the toast takes it as its view below.
        toastView = inflater.inflate(ResourceIds.Layout2.widget_toast, null);
        messageView = (TextView) toastView.findViewById(ResourceIds.Ids.message);
        iconView = (ImageView) toastView.findViewById(ResourceIds.Ids.imageView);
        if (toast == null)
            toast = new Toast(context);
        messageView.setText(context.getResources().getString(messageId));
        iconView.setImageResource(iconId);
        toast.setGravity(Gravity.CENTER, Gravity.CENTER, 0);
        toast.setDuration(duration);
        toast.setView(toastView);
        return toast;
    }

    public static Toast makeToastHideIcon(Context context, int messageId, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        toastView = inflater.inflate(ResourceIds.Layout2.widget_toast, null);
        messageView = (TextView) toastView.findViewById(ResourceIds.Ids.message);
        iconView = (ImageView) toastView.findViewById(ResourceIds.Ids.imageView);
        if (toast == null)
            toast = new Toast(context);
        messageView.setText(context.getResources().getString(messageId));
        // GONE removes the icon from the layout so it takes no space beside the message.
        iconView.setVisibility(View.GONE);
        toast.setGravity(Gravity.CENTER, Gravity.CENTER, 0);
        toast.setDuration(duration);
        toast.setView(toastView);
        return toast;
    }

    public static Toast makeToastWithText(Context context, String messageText, int iconId, int duration) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toastView = inflater.inflate(ResourceIds.Layout2.widget_toast, null);
        messageView = (TextView) toastView.findViewById(ResourceIds.Ids.message);
        iconView = (ImageView) toastView.findViewById(ResourceIds.Ids.imageView);
        if (toast == null)
            toast = new Toast(context);
        // Uses the given string as is instead of looking up a resource id.
        messageView.setText(messageText);
        iconView.setImageResource(iconId);
        toast.setGravity(Gravity.CENTER, Gravity.CENTER, 0);
        toast.setDuration(duration);
        toast.setView(toastView);
        return toast;
    }

    public static Toast makeLongToast(Context context, int messageId, int iconId) {
        // Fixes the duration at Toast.LENGTH_LONG.
        return makeToast(context, messageId, iconId, Toast.LENGTH_LONG);
    }

    /**
     * Shares its name with the four-argument makeToast, but this three-argument form has no icon
     * and hides the icon view.
     */
    public static Toast makeToast(Context context, int messageId, int duration) {
        return makeToastHideIcon(context, messageId, duration);
    }

    public static Toast makeText(Context context, int messageId, int duration) {
        return makeToastHideIcon(context, messageId, duration);
    }

    public static Toast makeText(Context context, int messageId, int iconId, int duration) {
        return makeToast(context, messageId, iconId, duration);
    }

    /**
     * Chosen over the int overload when the message is a String.
     */
    public static Toast makeText(Context context, String messageText, int iconId, int duration) {
        return makeToastWithText(context, messageText, iconId, duration);
    }

    public static Toast makeTextToast(Context context, String messageText, int iconId, int duration) {
        return makeToastWithText(context, messageText, iconId, duration);
    }

}
