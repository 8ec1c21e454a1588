package com.ixrilia.zc.ui;

/**
 * Follows a processing state: its message changes, and the end of its work.
 */
public interface IProcessingDialogStateListener {

    /**
     * May be called from whatever thread sets the message, which need not be the UI thread.
     */
    void messageUpdated(ProcessingDialogState source, String message);

    void processingDone(ProcessingDialogState source);
}
