package com.ixrilia.zc.ui;

import com.ixrilia.util.Strings;
import com.ixrilia.zc.Controller;
import com.ixrilia.zc.IDeviceSearch;
import com.ixrilia.zc.IStreamConnector;

import java.util.Vector;

/**
 * The search / connect / disconnect UI of one controller as a series of states. Each state goes on
 * through transition, and the hidden state leaves the UI. The states are made anew each time they
 * are asked for. The caller hands in what the library leaves to it: the UI that shows each state
 * (by overriding transition), the connectors it offers for a quick connect, and whether it entered
 * the UI to start a connection.
 */
public abstract class StateManager {

    /** Success and setting messages close by themselves after this long; errors stay. */
    private static final long INFO_MESSAGE_TIMEOUT_MS = 3000;

    private final Controller controller;
    private final IDeviceSearch deviceSearch;
    /**
     * The only state made once and shared. Every other getter builds a new state, so two calls
     * never return the same object.
     */
    private final State hiddenState = new HiddenState(this);

    /**
     * The last connector and the last one tried. When these are the same object, the last try
     * counts as having worked.
     */
    private volatile IStreamConnector lastStreamConnector;
    private volatile IStreamConnector lastAttemptedConnection;
    private volatile boolean autoConnectEnabled = false;

    public StateManager(final Controller controller, final IDeviceSearch deviceSearch) {
        this.controller = controller;
        this.deviceSearch = deviceSearch;
    }

    /**
     * Starts the state it goes to and returns it.
     */
    public State transition(final State from, final State to) {
        // This only starts the state, on the caller's thread. A subclass that shows a UI calls
        // this first and then displays the state.
        to.start();
        return to;
    }

    public Controller getController() {
        return controller;
    }

    public IDeviceSearch getDeviceSearch() {
        return deviceSearch;
    }

    public State getHiddenState() {
        return hiddenState;
    }

    public State getMenuConnectedState() {
        return new UserChoiceStateImpl(this, UserChoiceStateImpl.MENU_CONNECTED_STATE);
    }

    public State getMenuDisconnectedState() {
        return new UserChoiceStateImpl(this, UserChoiceStateImpl.MENU_DISCONNECTED_STATE);
    }

    public State getShowingDiscoveredDeviceListState() {
        return new UserChoiceStateImpl(this,
            UserChoiceStateImpl.SHOWING_DISCOVERED_DEVICE_LIST_STATE);
    }

    public State getShowingQuickConnectDeviceListState() {
        return new UserChoiceStateImpl(this,
            UserChoiceStateImpl.SHOWING_QUICK_CONNECT_DEVICE_LIST_STATE);
    }

    public State getSearchingForDeviceState() {
        return new ProcessingDialogStateImpl(this,
            ProcessingDialogStateImpl.SEARCHING_FOR_DEVICES_STATE);
    }

    public State getCancelingDeviceSearchState() {
        return new ProcessingDialogStateImpl(this,
            ProcessingDialogStateImpl.CANCELING_DEVICE_SEARCH_STATE);
    }

    public State getDisconnectingState() {
        return new ProcessingDialogStateImpl(this,
            ProcessingDialogStateImpl.DISCONNECTING_STATE);
    }

    /**
     * Connecting to the connector; a failure shows its message, then goes to postFailMessageState
     * (or leaves the UI when there is none).
     */
    public State getConnectingState(final IStreamConnector streamConnector,
        final State postFailMessageState) {
        final ProcessingDialogStateImpl state =
            new ProcessingDialogStateImpl(this, ProcessingDialogStateImpl.CONNECTING_STATE);
        state.setStreamConnectorConnectingState(streamConnector);
        state.setPostFailMessageStateConnectingState(postFailMessageState);
        return state;
    }

    public State getConnectingToLastState() {
        // Reads lastStreamConnector as it is now, so with none set the connecting state gets null.
        // A failure returns to the disconnected menu.
        return getConnectingState(lastStreamConnector, getMenuDisconnectedState());
    }

    public State getFoundNoDevicesDialogState() {
        // A timeout of -1 keeps error and not-found messages up until the user dismisses them.
        return message(Strings.getStrings().get(9), -1L, getMenuDisconnectedState());
    }

    public State getConnectionFailedMessageDialogState(final Throwable cause,
        final State nextState) {
        // A null nextState falls back to leaving the UI once the message is dismissed.
        return message(withCause(Strings.getStrings().get(6), cause), -1L,
            nextState != null ? nextState : hiddenState);
    }

    public State getConnectionWorkedMessageDialogState() {
        // The device name is read when the state is made, not when it is shown.
        return message(Strings.getStrings().get(7, new String[] { controller.getDeviceName() }),
            INFO_MESSAGE_TIMEOUT_MS, hiddenState);
    }

    public State getDisconnectFailedMessageDialogState() {
        return message(Strings.getStrings().get(11), -1L, hiddenState);
    }

    public State getDisconnectWorkedMessageDialogState() {
        return message(Strings.getStrings().get(12), INFO_MESSAGE_TIMEOUT_MS, hiddenState);
    }

    public State getDeviceSearchErrorMessageState(final Throwable cause) {
        return message(withCause(Strings.getStrings().get(14), cause), -1L,
            getMenuDisconnectedState());
    }

    public State getAutoConnectSettingChangedMessageState(final boolean autoConnectEnabled,
        final State nextState) {
        // The parameter shadows the field, so the message reflects the value passed in, not the
        // one stored.
        return message(Strings.getStrings().get(autoConnectEnabled ? 15 : 16),
            INFO_MESSAGE_TIMEOUT_MS, nextState);
    }

    private State message(final String message, final long timeoutMS, final State nextState) {
        // Every message dialog shares the same title string.
        return new MessageDialogState(this, Strings.getStrings().get(0), message, timeoutMS,
            nextState);
    }

    private static String withCause(final String message, final Throwable cause) {
        // The cause's message goes on its own line. A null cause, or one without a message, leaves
        // the text as it is. For example, "failed" with a cause of "timeout" gives
        // "failed\ntimeout".
        return (cause != null && cause.getMessage() != null) ? message + "\n" + cause.getMessage()
            : message;
    }

    public IStreamConnector getLastStreamConnector() {
        return lastStreamConnector;
    }

    public void setLastStreamConnector(final IStreamConnector streamConnector) {
        lastStreamConnector = streamConnector;
    }

    public boolean hasLastStreamConnector() {
        return lastStreamConnector != null;
    }

    public IStreamConnector getLastAttemptedConnection() {
        return lastAttemptedConnection;
    }

    public void setLastAttemptedConnection(final IStreamConnector streamConnector) {
        lastAttemptedConnection = streamConnector;
    }

    /**
     * True when a connection was tried and that try did not work.
     */
    public boolean getConnectAttemptMade() {
        // This compares by identity, not equals, so a try counts as failed unless that same
        // connector object was later stored as the last one. It returns false when nothing has
        // been tried.
        return lastAttemptedConnection != null && lastAttemptedConnection != lastStreamConnector;
    }

    public abstract boolean getEnteredUiViaStartConnectionProcess();

    public boolean isAutoConnectEnabled() {
        return autoConnectEnabled;
    }

    public void setAutoConnectEnabled(final boolean autoConnectEnabled) {
        this.autoConnectEnabled = autoConnectEnabled;
    }

    public boolean hasQuickStreamConnectorList() {
        final Vector<IStreamConnector> list = getQuickStreamConnectorList();
        // A null list and an empty one both mean there is no quick connect.
        return list != null && !list.isEmpty();
    }

    public abstract Vector<IStreamConnector> getQuickStreamConnectorList();

    /**
     * No UI is shown.
     */
    private static final class HiddenState extends State {
        HiddenState(final StateManager stateManager) {
            super(stateManager);
        }

        protected void start() {
        }
    }
}
