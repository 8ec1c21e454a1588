package com.valrador.camera3d.camera;

/**
 * Opens the camera a moment after the fragment resumed.
 */
class ResumeTasksRunnable implements Runnable {
    final PhotoBaseFragment fragment;

    ResumeTasksRunnable(PhotoBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Holds the fragment until it runs or is removed from the queue.
        fragment.onResumeTasks();
    }
}
