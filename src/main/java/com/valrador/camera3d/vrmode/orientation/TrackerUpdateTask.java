/*
 * Runnable that HeadTracker posts to its handler; each run calls dispatchUpdate on that handler's
 * thread.
 */
package com.valrador.camera3d.vrmode.orientation;

class TrackerUpdateTask implements Runnable {
    final HeadTracker tracker;

    TrackerUpdateTask(HeadTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.dispatchUpdate();

    }

}
