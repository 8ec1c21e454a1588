package com.ixrilia.zc.ui;

import com.ixrilia.util.Strings;

/**
 * A state that shows a message until the user dismisses it, or until its timeout passes when it
 * has one (-1 is none); dismiss goes on to the next state.
 */
public class MessageDialogState extends State {

    private final String message;
    /**
     * A value of -1 means no timeout, so the dialog stays until it is dismissed.
     */
    private final long timeoutMS;
    private final State nextState;

    MessageDialogState(final StateManager stateManager, final String title,
        final String message, final long timeoutMS, final State nextState) {
        super(stateManager);
        setTitle(title);
        this.message = message;
        this.timeoutMS = timeoutMS;
        this.nextState = nextState;
    }

    protected void start() {
    }

    public String getMessage() {
        return message;
    }

    public String getDismissCommandMessage() {
        return Strings.getStrings().get(21);
    }

    public long getTimeoutMS() {
        return timeoutMS;
    }

    /**
     * nextState is fixed at construction, so every dismiss goes to the same state.
     */
    public State dismiss() {
        return getStateManager().transition(this, nextState);
    }
}
