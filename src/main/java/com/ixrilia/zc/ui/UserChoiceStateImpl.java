/*
 * Builds and handles the choice lists for four menus: the connected menu, the disconnected menu
 * and two device lists, one from the last device search and one from the quick-connect list. The
 * two device lists share every method and differ only in where
 * getStreamConnectorListShowingDeviceListStates reads connectors from. The constructor sets the
 * back state for the type, start sets the title and builds the choice list from the state
 * manager's current settings, and select turns a chosen index into a target state and returns the
 * state manager's transition from this state to it. The menus match a choice by its text, compared
 * with entries from Strings, so the list built by start must still be the current choice list when
 * select runs.
 */
package com.ixrilia.zc.ui;

import com.ixrilia.util.Strings;
import com.ixrilia.zc.IStreamConnector;

import java.util.Vector;

/**
 * The UserChoiceState class changes the state of the UI manager when there are
 * several choices a user can make. Typically that's presented as a choice list,
 * with a single choice selected.
 * 
 */

// This derives from UserChoiceState.
// The purpose of this class is to hide all the state stuff, to make reading the source easier.
final class UserChoiceStateImpl extends UserChoiceState {
    // State types:

    protected static final int MENU_CONNECTED_STATE = 0;
    /**
     * Type codes used by the switches in the constructor, start and select; any other value throws
     * IllegalStateException.
     */
    protected static final int MENU_DISCONNECTED_STATE = 1;
    protected static final int SHOWING_DISCOVERED_DEVICE_LIST_STATE = 2;
    protected static final int SHOWING_QUICK_CONNECT_DEVICE_LIST_STATE = 3;

    /** flag to indicate support "Reconnect to last device". */
    private boolean supportLastConnectedOption = false;

    /** flag to indicate support "Connect to quick connect list". */
    private boolean supportQuickConnectOption = false;

    /** type of state */
    private int stateType;

    /**
     * Standard constructor.
     * 
     * @param stateManager the state manager this state belongs to
     * @param stateType type of state
     */
    protected UserChoiceStateImpl(final StateManager stateManager,
        final int stateType) {
        // Runs the init method for the type; both device-list types share one init, and an unknown
        // type throws.
        super(stateManager);
        this.stateType = stateType;

        switch (stateType) {
        case MENU_CONNECTED_STATE: {
            initMenuConnectedState();
            break;
        }
        case MENU_DISCONNECTED_STATE: {
            initMenuDisconnectedState();
            break;
        }
        case SHOWING_DISCOVERED_DEVICE_LIST_STATE:
        case SHOWING_QUICK_CONNECT_DEVICE_LIST_STATE: {
            initShowingDeviceListStates();
            break;
        }
        default: {
            throw new IllegalStateException();
        }
        }
    }

    /**
     * Dispatches to the start method of the type; the two device-list types share one.
     */
    protected void start() {
        switch (stateType) {
        case MENU_CONNECTED_STATE: {
            startMenuConnectedState();
            break;
        }
        case MENU_DISCONNECTED_STATE: {
            startMenuDisconnectedState();
            break;
        }
        case SHOWING_DISCOVERED_DEVICE_LIST_STATE:
        case SHOWING_QUICK_CONNECT_DEVICE_LIST_STATE: {
            startShowingDeviceListStates();
            break;
        }
        default: {
            throw new IllegalStateException();
        }
        }
    }

    /**
     * Returns Strings entry 18 for the discovered-device list or when the UI was not entered
     * through the start-connection process, and entry 17 otherwise.
     */
    public String getBackCommandMessage() {
        if (stateType == SHOWING_DISCOVERED_DEVICE_LIST_STATE
            || !getStateManager().getEnteredUiViaStartConnectionProcess()) {
            return Strings.getStrings().get(18);
        } else {
            return Strings.getStrings().get(17);
        }
    }

    /**
     * Dispatches to the select method of the type, each of which returns the result of the state
     * manager's transition.
     */
    public State select(final int choiceNumber) {
        State state;
        switch (stateType) {
        case MENU_CONNECTED_STATE: {
            state = selectMenuConnectedState(choiceNumber);
            break;
        }
        case MENU_DISCONNECTED_STATE: {
            state = selectMenuDisconnectedState(choiceNumber);
            break;
        }
        case SHOWING_DISCOVERED_DEVICE_LIST_STATE:
        case SHOWING_QUICK_CONNECT_DEVICE_LIST_STATE: {
            state = selectShowingDeviceListStates(choiceNumber);
            break;
        }
        default: {
            throw new IllegalStateException();
        }
        }
        return state;
    }

    protected void initMenuConnectedState() {
        // Back from the connected menu leads to the hidden state.
        setBackState(getStateManager().getHiddenState());
    }

    protected void startMenuConnectedState() {
        setTitle(Strings.getStrings().get(0));
        updateChoiceListMenuConnectedState();

    }

    protected void updateChoiceListMenuConnectedState() {
        String[] choiceList = getChoiceList();

        // The existing array is reused when it holds exactly two entries; otherwise a new one is
        // made. Both entries are rewritten on every build.
        if (choiceList == null || choiceList.length != 2) {
            choiceList = new String[2];
        }

        choiceList[0] = Strings.getStrings().get(4);
        // The second entry depends on the current setting: with auto-connect on it shows entry 20,
        // and selecting it turns the setting off; with it off it shows entry 19, which turns it
        // on.
        if (getStateManager().isAutoConnectEnabled()) {
            choiceList[1] =
                Strings.getStrings().get(20);
        } else {
            choiceList[1] =
                Strings.getStrings().get(19);

        }
        setChoiceList(choiceList);
    }

    protected State selectMenuConnectedState(final int choiceNumber) {
        final String[] choiceList = getChoiceList();
        // Valid indexes run from 0 to length minus one; with two entries, 0 and 1 are accepted,
        // while -1 or 2 throws.
        if (choiceNumber < 0 || choiceNumber > choiceList.length - 1) {
            throw new IllegalArgumentException();
        }
        final String choiceName = getChoiceList()[choiceNumber];
        State transitionToState;
        // Choices are matched by text rather than position, so text that equals no known entry
        // throws below.
        if (choiceName.equals(Strings.getStrings().get(4))) {
            transitionToState = getStateManager().getDisconnectingState();
        } else if (choiceName.equals(Strings.getStrings()
            .get(20))) {
            transitionToState =
                setAutoConnectEnabled(false, getStateManager()
                    .getMenuConnectedState());
        } else if (choiceName.equals(Strings.getStrings()
            .get(19))) {
            transitionToState =
                setAutoConnectEnabled(true, getStateManager()
                    .getMenuConnectedState());
        } else {
            throw new IllegalArgumentException();
        }
        return getStateManager().transition(this, transitionToState);
    }

    protected void initMenuDisconnectedState() {
        setBackState(getStateManager().getHiddenState());
    }

    protected void startMenuDisconnectedState() {
        setTitle(Strings.getStrings().get(0));
        updateChoiceListMenuDisconnectedState();
    }

    protected void updateChoiceListMenuDisconnectedState() {

        // The count starts at two (search and auto-connect), adds one for a reconnect entry and
        // one more for quick connect. For example, with an attempt made and a quick-connect list
        // there are four entries: 24, 2, 3, then 20 or 19.
        int numOptions = 0;
        if (getStateManager().getConnectAttemptMade()) {
            // connection attempted, support reconnect to last attempted
            numOptions = 3;
        } else if (getStateManager().hasLastStreamConnector()) {
            // last connected device, support reconnect
            numOptions = 3;
            // Set only when no attempt was made but a last connector exists;
            // selectMenuDisconnectedState checks it before offering reconnect to that connector.
            supportLastConnectedOption = true;
        } else {
            numOptions = 2;
        }

        // quick connect flag
        if (getStateManager().hasQuickStreamConnectorList()) {
            supportQuickConnectOption = true;
            ++numOptions;
        }

        String[] choiceList = getChoiceList();

        // set choice list
        if (choiceList == null || choiceList.length != numOptions) {
            // A new array is made whenever the count differs from the current list's length.
            choiceList = new String[numOptions];
        }
        int choiceNum = 0;
        // The same order as the count above: an attempted connection takes priority, so at most
        // one reconnect entry appears.
        if (getStateManager().getConnectAttemptMade()) {
            // connection attempted, support reconnect to last attempted
            choiceList[choiceNum++] =
                Strings.getStrings().get(24);
        } else if (supportLastConnectedOption) {
            choiceList[choiceNum++] =
                Strings.getStrings().get(1);
        }

        if (supportQuickConnectOption) {
            choiceList[choiceNum++] =
                Strings.getStrings().get(2);
        }
        // The search entry is always present and follows any reconnect and quick-connect entries.
        choiceList[choiceNum++] =
            Strings.getStrings().get(3);

        // The auto-connect toggle is always the last entry, chosen as in the connected menu.
        if (getStateManager().isAutoConnectEnabled()) {
            choiceList[choiceNum++] =
                Strings.getStrings().get(20);
        } else {
            choiceList[choiceNum++] =
                Strings.getStrings().get(19);
        }
        setChoiceList(choiceList);
    }

    public State selectMenuDisconnectedState(final int choiceNumber) {
        final String[] choiceList = getChoiceList();
        if (choiceNumber < 0 || choiceNumber > choiceList.length - 1) {
            throw new IllegalArgumentException();
        }
        final String choiceName = getChoiceList()[choiceNumber];
        State transitionToState;
        // Each text match also needs its flag; a match whose flag is false falls through to the
        // later tests and, if nothing else matches, throws IllegalArgumentException.
        if (choiceName.equals(Strings.getStrings().get(1))
            && supportLastConnectedOption) {
            transitionToState = getStateManager().getConnectingToLastState();
        } else if (choiceName
            .equals(Strings.getStrings().get(24))
            && getStateManager().getConnectAttemptMade()) {
            // Retries the last attempted connector, and names the disconnected menu as the state
            // to return to after a failure message.
            transitionToState =
                getStateManager().getConnectingState(
                    getStateManager().getLastAttemptedConnection(),
                    getStateManager().getMenuDisconnectedState());
        } else if (choiceName
            .equals(Strings.getStrings().get(2))
            && supportQuickConnectOption) {
            transitionToState =
                getStateManager().getShowingQuickConnectDeviceListState();
        } else if (choiceName.equals(Strings.getStrings()
            .get(3))) {
            transitionToState = getStateManager().getSearchingForDeviceState();
        } else if (choiceName.equals(Strings.getStrings()
            .get(20))) {
            transitionToState =
                setAutoConnectEnabled(false, getStateManager()
                    .getMenuDisconnectedState());
        } else if (choiceName.equals(Strings.getStrings()
            .get(19))) {
            transitionToState =
                setAutoConnectEnabled(true, getStateManager()
                    .getMenuDisconnectedState());
        } else {
            throw new IllegalArgumentException();
        }
        return getStateManager().transition(this, transitionToState);
    }

    /**
     * Stores the new setting at once, then returns the message state that confirms it and leads
     * back to the given state.
     */
    protected State setAutoConnectEnabled(final boolean autoConnectEnabled,
        final State postMessageReturnToState) {
        getStateManager().setAutoConnectEnabled(autoConnectEnabled);
        return getStateManager().getAutoConnectSettingChangedMessageState(
            autoConnectEnabled, postMessageReturnToState);
    }

    protected void initShowingDeviceListStates() {
        // Back from either device list leads to the disconnected menu.
        setBackState(getStateManager().getMenuDisconnectedState());
    }

    protected void startShowingDeviceListStates() {
        setTitle(Strings.getStrings().get(0));
        updateChoiceListShowingDeviceListStates();
    }

    public State selectShowingDeviceListStates(final int choiceNumber) {
        State state;
        final IStreamConnector streamConnector =
            getStreamConnectorShowingDeviceListStates(choiceNumber);
        if (streamConnector != null) {
            // This state is passed as the post-failure state, so a failed connection returns to
            // the same device list.
            state = getStateManager().getConnectingState(streamConnector, this);
        } else {
            throw new IllegalArgumentException();
        }
        return getStateManager().transition(this, state);
    }

    protected void updateChoiceListShowingDeviceListStates() {
        final Vector<IStreamConnector> streamConnectorList =
            getStreamConnectorListShowingDeviceListStates();
        // Names are kept in list order, so choice i maps to connector i. The list is fetched again
        // in select, so both calls must see the same list for the index to pick the connector that
        // was shown.
        final String[] choiceList = new String[streamConnectorList.size()];
        for (int i = 0; i < choiceList.length; ++i) {
            final IStreamConnector streamConnector =
                streamConnectorList.elementAt(i);
            choiceList[i] = streamConnector.getName();
        }
        setChoiceList(choiceList);
    }

    protected IStreamConnector getStreamConnectorShowingDeviceListStates(
        final int choiceNumber) {
        IStreamConnector streamConnector = null;

        final Vector<IStreamConnector> streamConnectorList =
            getStreamConnectorListShowingDeviceListStates();

        // An index outside the list throws; an empty list rejects every index.
        if (choiceNumber >= 0 && choiceNumber <= streamConnectorList.size() - 1) {
            streamConnector =
                streamConnectorList.elementAt(choiceNumber);
        } else {
            throw new IllegalArgumentException();
        }
        return streamConnector;
    }

    protected Vector<IStreamConnector> getStreamConnectorListShowingDeviceListStates() {
        Vector<IStreamConnector> streamConnectorList;
        // The discovered list reads the device search's current results; the quick-connect list
        // reads the state manager's stored list.
        switch (stateType) {
        case SHOWING_DISCOVERED_DEVICE_LIST_STATE: {
            // get from device search
            streamConnectorList =
                getStateManager().getDeviceSearch().getStreamConnectorList();
            break;
        }
        case SHOWING_QUICK_CONNECT_DEVICE_LIST_STATE: {
            // get from quick connect
            streamConnectorList = getStateManager().getQuickStreamConnectorList();
            break;
        }
        default: {
            throw new IllegalStateException();
        }
        }
        return streamConnectorList;
    }
}
