/*
 * Keeps one inflated hint view per instance, attaches it to the activity's content frame on show
 * (bottom-centred and lifted by a dimension resource), and detaches it on hide. The shown flag
 * makes repeated show or hide calls do nothing, so either may be called more than once.
 */
package com.valrador.camera3d.camera;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrador.uo.vn.vrcamera.R;

/**
 * A line of text shown over the bottom of the screen until it is hidden, for hints that must stay
 * while the user acts, unlike a toast.
 */
public class ProgressHint {
    private final Activity activity;
    private final View view;
    private final TextView messageView;
    private boolean shown;

    private ProgressHint(Activity activity) {
        this.activity = activity;
        // The view is inflated without a parent; its layout params are supplied only when show
        // attaches it.
        view = LayoutInflater.from(activity).inflate(R.layout.on_screen_hint, null);
        messageView = (TextView) view.findViewById(R.id.message);
    }

    public static ProgressHint create(Activity activity, String text) {
        ProgressHint hint = new ProgressHint(activity);
        hint.setText(text);
        return hint;
    }

    public void setText(CharSequence text) {
        messageView.setText(text);
    }

    public void show() {
        if (shown) {
            return;
        }
        // The content root gets FrameLayout params, so the bottom and centre gravity and the
        // bottom margin take effect.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.hint_y_offset);
        // Adding a view that already has a parent throws an exception; the shown flag keeps show
        // from adding it twice.
        content.addView(view, params);
        view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.on_screen_hint_enter));
        shown = true;
    }

    public void hide() {
        if (!shown) {
            return;
        }
        // The view is removed from whatever parent holds it. If it was already detached, only the
        // flag is reset.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        shown = false;
    }
}
