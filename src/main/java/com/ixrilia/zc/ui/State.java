package com.ixrilia.zc.ui;

/**
 * One step of the controller connection UI. StateManager.transition makes it the current state and
 * starts it.
 */
public abstract class State {

    private final StateManager stateManager;

    /**
     * Volatile, since a state's work may set its title off the UI thread while a dialog reads it.
     */
    private volatile String title;

    protected State(final StateManager stateManager) {
        this.stateManager = stateManager;
    }

    public StateManager getStateManager() {
        return stateManager;
    }

    /**
     * Called when this state becomes the current one.
     */
    protected abstract void start();

    public String getTitle() {
        return title;
    }

    protected void setTitle(final String title) {
        this.title = title;
    }
}
