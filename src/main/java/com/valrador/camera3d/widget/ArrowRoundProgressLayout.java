package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.valrador.uo.vn.vrcamera.R;

/**
 * An arrow with a round progress bar around it. startProgress fills the bar step by step
 * (ProgressRunnable); when it is full the TimeOutListener is called.
 */
public class ArrowRoundProgressLayout extends RelativeLayout {

    RoundProgressBar progressBar;
    TimeOutListener timeOutListener;
    private ProgressRunnable progressRunnable;

    public ArrowRoundProgressLayout(Context context) {
        super(context);
        init(context);
    }

    public ArrowRoundProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ArrowRoundProgressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.arrow_round_progress_layout, this);
        progressBar = (RoundProgressBar) findViewById(R.id.round_progressBar);
        // There is one runnable per layout, so removeCallbacks can always cancel the pending step.
        progressRunnable = new ProgressRunnable(this);
    }

    public void setTimeOutListener(TimeOutListener listener) {
        this.timeOutListener = listener;
    }

    /**
     * Starts again from an empty bar.
     */
    public void startProgress() {
        // Removing it first keeps a restart from running two fill loops on the same bar.
        removeCallbacks(progressRunnable);
        progressBar.setProgress(0);
        post(progressRunnable);
    }

    public void stopProgress() {
        // This cancels the pending step and empties the bar; nothing here calls the
        // TimeOutListener.
        removeCallbacks(progressRunnable);
        progressBar.setProgress(0);
    }

    public interface TimeOutListener {
        void onTimeout();
    }
}
