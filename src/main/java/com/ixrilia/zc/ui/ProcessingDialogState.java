package com.ixrilia.zc.ui;

import com.ixrilia.util.Strings;
import com.ixrilia.zc.IProgressMonitor;

/**
 * A state that works on a thread of its own while a processing dialog shows its message. When the
 * work is done the listener is told, and next() goes on to the next state; cancel() goes to the
 * cancel state, where one is set.
 */
public abstract class ProcessingDialogState extends State implements IProgressMonitor {

    /**
     * Volatile because the work thread writes these while the UI thread reads them.
     */
    private volatile String message;
    private volatile boolean done;
    private volatile State nextState;
    private volatile State cancelState;
    private IProcessingDialogStateListener listener;

    protected ProcessingDialogState(final StateManager stateManager) {
        super(stateManager);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
        // The listener is read under the lock and then called outside it, so a listener that calls
        // back into this state does not run while the lock is held.
        final IProcessingDialogStateListener l = getListener();
        if (l != null) {
            l.messageUpdated(this, message);
        }
    }

    /**
     * Only setting true tells the listener, and resetting to false is silent.
     */
    protected void setDone(final boolean done) {
        this.done = done;
        final IProcessingDialogStateListener l = getListener();
        if (done && l != null) {
            l.processingDone(this);
        }
    }

    protected void setNextState(final State nextState) {
        this.nextState = nextState;
    }

    protected void setCancelState(final State cancelState) {
        this.cancelState = cancelState;
    }

    /**
     * Cancel is offered only once a cancel state has been set.
     */
    public boolean canCancel() {
        return cancelState != null;
    }

    public String getCancelCommandMessage() {
        return Strings.getStrings().get(17);
    }

    public State cancel() {
        return getStateManager().transition(this, cancelState);
    }

    public State next() {
        return getStateManager().transition(this, nextState);
    }

    /**
     * A listener set after the work has ended is told so at once.
     */
    public void setProcessingDialogStateListener(
        final IProcessingDialogStateListener listener) {
        // The done flag is checked after the listener is stored, so a listener set after the work
        // ended still hears of it.
        synchronized (this) {
            this.listener = listener;
        }
        if (listener != null && done) {
            listener.processingDone(this);
        }
    }

    private synchronized IProcessingDialogStateListener getListener() {
        return listener;
    }
}
