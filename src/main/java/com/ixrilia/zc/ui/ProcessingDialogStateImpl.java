/*
 * Runs the background work behind a processing dialog for one of four jobs, canceling a device
 * search, connecting, disconnecting or searching for devices, chosen by the integer type fixed in
 * the constructor. Each job has an init method run by the constructor, a start method and a run
 * method. The start method clears done, sets title, message and a default next state, then starts
 * a new thread that runs this object. The run method does the blocking work on that thread,
 * replaces the next state when the outcome differs from the default, and sets done in a finally
 * block whatever happens.
 */
package com.ixrilia.zc.ui;

import com.ixrilia.util.Strings;
import com.ixrilia.zc.Controller;
import com.ixrilia.zc.IDeviceSearch;
import com.ixrilia.zc.IProgressMonitor;
import com.ixrilia.zc.IStreamConnector;

import java.io.IOException;
import java.util.Vector;

/**
 * The ProcessingDialogState class changes the state of the UI manager when a
 * processing dialog appears. A processing dialog has a message and percent
 * complete. Typically, the message reports the current activity, such as
 * "Searching for..." or "Connecting to ...".
 * 
 */

// This derives from ProcessingDialogState.
// The purpose of this class is to hide all the state stuff, to make reading the source easier.
final class ProcessingDialogStateImpl extends ProcessingDialogState implements
    IProgressMonitor, Runnable {
    // State types:

    protected static final int CANCELING_DEVICE_SEARCH_STATE = 0;
    /**
     * Type codes used by the switches in the constructor, start and run; any other value makes
     * each of them throw IllegalStateException.
     */
    protected static final int CONNECTING_STATE = 1;
    protected static final int DISCONNECTING_STATE = 2;
    protected static final int SEARCHING_FOR_DEVICES_STATE = 3;
    private static final String THREAD_NAME = ProcessingDialogStateImpl.class
        .getName();

    /**
     * Only the connecting job uses this: it goes to the connection-failed dialog state as the
     * state that follows the failure message.
     */
    private State postFailMessageState;
    private int stateType;
    /**
     * Only the connecting job reads this, and startConnectingState calls getName on it, so it must
     * be set through setStreamConnectorConnectingState before start.
     */
    private IStreamConnector connector;

    /**
     * Runs the init method of the given type; an unknown type throws before the object can be
     * used.
     */
    public ProcessingDialogStateImpl(StateManager stateManager, int stateType) {
        super(stateManager);
        this.stateType = stateType;

        switch (stateType) {
        case CANCELING_DEVICE_SEARCH_STATE: {
            initCancelingDeviceSearchState();
            break;
        }
        case CONNECTING_STATE: {
            initConnectingState();
            break;
        }
        case DISCONNECTING_STATE: {
            initDisconnectingState();
            break;
        }
        case SEARCHING_FOR_DEVICES_STATE: {
            initSearchingForDevicesState();
            break;
        }
        default: {
            throw new IllegalStateException();
        }
        }
    }

    /**
     * Each start method sets a default next state before it launches the thread, so the dialog
     * still has a next state if run ends without replacing it.
     */
    protected void start() {
        switch (stateType) {
        case CANCELING_DEVICE_SEARCH_STATE: {
            startCancelingDeviceSearchState();
            break;
        }
        case CONNECTING_STATE: {
            startConnectingState();
            break;
        }
        case DISCONNECTING_STATE: {
            startDisconnectingState();
            break;
        }
        case SEARCHING_FOR_DEVICES_STATE: {
            startSearchingForDevicesState();
            break;
        }
        default: {
            throw new IllegalStateException();
        }
        }
    }

    /** For Runnable, enables this to be passed to a Thread. */
    public void run() {
        // Runs on the thread created by the start method and dispatches on the same type code.
        switch (stateType) {
        case CANCELING_DEVICE_SEARCH_STATE: {
            runCancelingDeviceSearchState();
            break;
        }
        case CONNECTING_STATE: {
            runConnectingState();
            break;
        }
        case DISCONNECTING_STATE: {
            runDisconnectingState();
            break;
        }
        case SEARCHING_FOR_DEVICES_STATE: {
            runSearchingForDevicesState();
            break;
        }
        default: {
            throw new IllegalStateException();
        }
        }
    }

    protected void initCancelingDeviceSearchState() {
        ;
    }

    protected void startCancelingDeviceSearchState() {
        // Chooses where to return once the search is canceled: the hidden state when the UI was
        // entered through the start-connection process, otherwise the disconnected menu.
        if (getStateManager().getEnteredUiViaStartConnectionProcess()) {
            this.setNextState(getStateManager().getHiddenState());
        } else {
            this.setNextState(getStateManager().getMenuDisconnectedState());
        }

        setTitle(Strings.getStrings().get(0));
        setMessage(Strings.getStrings().get(8));
        // Done is cleared before the thread starts and set again only in the finally block of the
        // run method.
        setDone(false);

        // A new thread is created on each start; its name is this class's name.
        Thread thread = new Thread(this, THREAD_NAME);
        thread.start();
    }

    protected void runCancelingDeviceSearchState() {
        try {
            final IDeviceSearch deviceSearch =
                getStateManager().getDeviceSearch();
            // Requests cancellation, then polls isSearching every 250 ms until it reports false;
            // an interrupt does not end the loop.
            deviceSearch.cancel();
            while (deviceSearch.isSearching()) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ie) {
                    ;
                }
            }
        } catch (IOException ie) {
            // An IOException from cancel or isSearching ends the wait silently; any other
            // Throwable is printed. Either way the next state chosen in start is kept.
            ;
        } catch (Throwable t) {
            System.err.println("Caught " + t.getClass().getName()
                + " while canceling device search :" + t.getMessage());
            t.printStackTrace();
        } finally {
            setDone(true);
        }
        return;
    }

    void initConnectingState() {
        ;
    }

    /**
     * Must be called before start for the connecting job.
     */
    void setStreamConnectorConnectingState(IStreamConnector streamConnector) {
        this.connector = streamConnector;
    }

    void setPostFailMessageStateConnectingState(State postFailMessageState) {
        this.postFailMessageState = postFailMessageState;
    }

    protected void startConnectingState() {
        setDone(false);

        setTitle(Strings.getStrings().get(0));
        setMessage(Strings.getStrings().get(10, new String[] { connector
            .getName() }));
        // The default outcome is the failure dialog with no exception; only a connected controller
        // in run replaces it with success.
        this.setNextState(getStateManager()
            .getConnectionFailedMessageDialogState(null, postFailMessageState));

        Thread thread = new Thread(this, THREAD_NAME);
        thread.start();
    }

    protected void runConnectingState() {
        try {
            final Controller controller = getStateManager().getController();

            try {
                // The connector is recorded as the last attempt before connect is called, so it is
                // stored even when connect throws.
                getStateManager().setLastAttemptedConnection(connector);
                controller.connect(connector);
            } catch (SecurityException e) {
                setNextState(getStateManager()
                    .getConnectionFailedMessageDialogState(e,
                        postFailMessageState));
            } catch (IOException e) {
                setNextState(getStateManager()
                    .getConnectionFailedMessageDialogState(e,
                        postFailMessageState));
            }

            // Success is judged by isConnected, not by the lack of an exception, so a connected
            // controller overrides a failure state set by the catch blocks above. Only this path
            // stores the connector as the last stream connector.
            if (controller.isConnected()) {
                getStateManager().setLastStreamConnector(connector);
                setNextState(getStateManager()
                    .getConnectionWorkedMessageDialogState());
            }
        } catch (Throwable t) {
            System.err.println("Caught " + t.getClass().getName()
                + " while connecting :" + t.getMessage());
            t.printStackTrace();

            // Any other Throwable also leads to the failure dialog, with a null exception.
            setNextState(getStateManager()
                .getConnectionFailedMessageDialogState(null,
                    postFailMessageState));
        } finally {
            setDone(true);
        }
        return;
    }

    void initDisconnectingState() {
        ;
    }

    protected void startDisconnectingState() {
        setDone(false);

        setTitle(Strings.getStrings().get(0));

        // The message names the last stored stream connector, the one that the disconnect is
        // expected to close.
        final IStreamConnector streamConnector =
            getStateManager().getLastStreamConnector();
        setMessage(Strings.getStrings().get(13,
            new String[] { streamConnector.getName() }));
        // Failure is the default; run swaps in the success dialog only if the controller no longer
        // reports a connection.
        this.setNextState(getStateManager()
            .getDisconnectFailedMessageDialogState());

        Thread thread = new Thread(this, THREAD_NAME);
        thread.start();
    }

    protected void runDisconnectingState() {
        try {
            Controller controller = getStateManager().getController();
            try {
                controller.disconnect();
            } catch (IOException e) {
                // An IOException is ignored here because the outcome is decided by isConnected
                // just below.
                ;
            }
            if (!controller.isConnected()) {
                setNextState(getStateManager()
                    .getDisconnectWorkedMessageDialogState());
            }
        } catch (Throwable t) {
            // An unexpected Throwable keeps the failure dialog chosen in start.
            System.err.println("Caught " + t.getClass().getName()
                + " while disconnecting :" + t.getMessage());
            t.printStackTrace();
        } finally {
            setDone(true);
        }
        return;
    }

    void initSearchingForDevicesState() {
        // Set at construction so that canceling a search leads to the canceling-device-search
        // state.
        setCancelState(getStateManager().getCancelingDeviceSearchState());
    }

    protected void startSearchingForDevicesState() {
        setDone(false);

        setTitle(Strings.getStrings().get(0));
        setMessage(Strings.getStrings().get(5));
        // Stays the next state unless the search finds devices or fails
        this.setNextState(getStateManager().getFoundNoDevicesDialogState());

        Thread thread = new Thread(this, THREAD_NAME);
        thread.start();
    }

    protected void runSearchingForDevicesState() {
        try {
            final IDeviceSearch deviceSearch =
                getStateManager().getDeviceSearch();
            try {
                // Passes this object as the progress monitor; findDevices blocks on the worker
                // thread.
                deviceSearch.findDevices(this);

                Vector<IStreamConnector> deviceList = deviceSearch.getStreamConnectorList();
                // A null or empty list keeps the found-no-devices default; for example a list of
                // two connectors switches to the discovered-device list.
                if (deviceList != null && deviceList.size() > 0) {
                    this.setNextState(getStateManager()
                        .getShowingDiscoveredDeviceListState());
                }
            } catch (SecurityException ex) {
                // A problem happened while searching (eg, we couldn't start the search because Bluetooth required)
                this.setNextState(getStateManager()
                    .getDeviceSearchErrorMessageState(ex));
            } catch (IOException ex) {
                // A problem happened while searching (eg, we couldn't start the search because Bluetooth required)
                this.setNextState(getStateManager()
                    .getDeviceSearchErrorMessageState(ex));
            }

        } catch (Throwable t) {
            System.err.println("Caught " + t.getClass().getName()
                + " while searching for devices :" + t.getMessage());
            t.printStackTrace();
            // Unexpected errors go to the same search error state as SecurityException and
            // IOException, carrying the Throwable.
            setNextState(getStateManager().getDeviceSearchErrorMessageState(t));
        } finally {
            setDone(true);
        }

        return;
    }

    /**
     * set message
     * @param message
     */
    @Override
    public void setMessage(final String message) {
        // Only delegates to the superclass.
        super.setMessage(message);
    }
}
