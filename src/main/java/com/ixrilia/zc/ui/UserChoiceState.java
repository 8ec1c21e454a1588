package com.ixrilia.zc.ui;

/**
 * A state that offers the user a list of choices; select goes on by the choice made, back to the
 * back state.
 */
public abstract class UserChoiceState extends State {

    private volatile String[] choiceList;
    private volatile State backState;

    protected UserChoiceState(final StateManager stateManager) {
        super(stateManager);
    }

    public String[] getChoiceList() {
        return choiceList;
    }

    protected void setChoiceList(final String[] choiceList) {
        this.choiceList = choiceList;
    }

    protected void setBackState(final State backState) {
        this.backState = backState;
    }

    public State back() {
        return getStateManager().transition(this, backState);
    }

    public abstract State select(int choiceNumber);

    public abstract String getBackCommandMessage();
}
