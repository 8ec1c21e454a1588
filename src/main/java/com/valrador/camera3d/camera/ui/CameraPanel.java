package com.valrador.camera3d.camera.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

/**
 * The focus ring over the preview: a progress ring at the focus point fills while the camera
 * focuses and closes when the focus ends.
 */
public class CameraPanel extends OverlayRenderer implements FocusIndicator {
    /**
     * Milliseconds for the ring to reach FOCUS_PROGRESS.
     */
    private static final int FOCUS_DURATION = 800;
    /** The ring fills up to this point while focusing; the end of the focus completes it. */
    private static final int FOCUS_PROGRESS = 90;

    public interface PanelListener {
        void onPanelOpened(int centerX, int centerY);

        void onPanelClosed();
    }

    Animator currentAnimator;
    Animator panelAnimator;
    boolean animating;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    private final PieProgressView progressView;
    private PanelListener panelListener;
    /**
     * -1 means no point is set yet; layout() then centres it in the overlay.
     */
    private int focusX = -1;
    private int focusY = -1;
    private boolean blockFocus;
    private boolean focusShown;
    /** The focus ended; the full ring is drawn until it closes. */
    private boolean focusEnding;

    public CameraPanel(Context context) {
        progressView = new PieProgressView(context);
        progressView.setOnCompleteListener(new PostRefreshCallback(this));
        setVisible(true);
    }

    public void setPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    public void setFocus(int x, int y) {
        focusX = x;
        focusY = y;
    }

    /**
     * While blocked (during a zoom), no focus is shown.
     */
    public void setBlockFocus(boolean block) {
        blockFocus = block;
        // clear() also cancels a running focus animation.
        if (block) {
            clear();
        }
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        super.layout(left, top, right, bottom);
        // A point set by setFocus or by an earlier layout is kept; only an unset point is centred.
        if (focusX < 0) {
            focusX = (right - left) / 2;
            focusY = (bottom - top) / 2;
        }
    }

    @Override
    public void showStart(int orientation) {
        if (blockFocus) {
            return;
        }
        // Cancelled before the new state is set. cancel() runs the old animator's end listeners at
        // once, so they act before focusShown is set again.
        cancelFocusAnimation();
        focusShown = true;
        focusEnding = false;
        ValueAnimator animator = ValueAnimator.ofInt(0, FOCUS_PROGRESS);
        animator.setDuration(FOCUS_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Goes from 0 to 90 over 800 ms; the last 10 are left for endFocus.
                progressView.setProgress((Integer) animation.getAnimatedValue());
                update();
            }
        });
        animator.addListener(new AnimationEndClearListener(this));
        currentAnimator = animator;
        animator.start();
    }

    @Override
    public void showSuccess(boolean timeout) {
        endFocus();
    }

    @Override
    public void showFail(boolean timeout) {
        endFocus();
    }

    @Override
    public void clear() {
        cancelFocusAnimation();
        focusShown = false;
        update();
    }

    private void endFocus() {
        // While blocked, a focus result is dropped and the ring stays cleared.
        if (blockFocus) {
            return;
        }
        cancelFocusAnimation();
        // Success and failure both complete the ring, so the two look the same here.
        progressView.setProgress(100);
        focusEnding = true;
        update();
    }

    private void cancelFocusAnimation() {
        if (currentAnimator != null) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }

    private void update() {
        invalidate();
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Nothing is drawn while the progress view is not running, even when focusShown is set.
        if (blockFocus || !focusShown || !progressView.isRunning()) {
            return;
        }
        progressView.draw(canvas, focusX, focusY);
        // The ring closes a moment after it is full, so drawing goes on until then.
        if (focusEnding && progressView.isRunning()) {
            update();
        }
    }
}
