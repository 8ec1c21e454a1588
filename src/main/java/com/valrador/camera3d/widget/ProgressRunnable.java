/*
 * Advances the layout's progress bar by one step, reposting itself on the layout every 100 ms, and
 * calls the layout's timeout listener once the bar reaches its max.
 */
package com.valrador.camera3d.widget;

class ProgressRunnable implements Runnable {

    final  ArrowRoundProgressLayout layout;

    ProgressRunnable(ArrowRoundProgressLayout layout) {
        this.layout = layout;

    }

    @Override
    public void run() {
        final int current = layout.progressBar.getProgress();
        // From 0 with max 100, this takes about 100 posts, roughly 10 seconds.
        if(current < layout.progressBar.getMax()){
            layout.progressBar.setProgress(current+1);
            layout.postDelayed(this,100);
        } else {
            if (layout.timeOutListener != null) {
                layout.timeOutListener.onTimeout();
            }
        }
    }
}
