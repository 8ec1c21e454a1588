package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * A button of the controller was pressed or released. The action code tells which; the named
 * codes below are the ones a HID configuration file can give a button.
 */
public class ButtonEvent extends ControllerEvent {

    /**
     * These copy Controller's codes, so an action code compares equal against either set, and a
     * value changed in Controller changes here too.
     */
    public static final int GAME_UP = Controller.GAME_UP;
    public static final int GAME_DOWN = Controller.GAME_DOWN;
    public static final int GAME_LEFT = Controller.GAME_LEFT;
    public static final int GAME_RIGHT = Controller.GAME_RIGHT;
    public static final int GAME_FIRE = Controller.GAME_FIRE;
    public static final int GAME_A = Controller.GAME_A;
    public static final int GAME_B = Controller.GAME_B;
    public static final int GAME_C = Controller.GAME_C;
    public static final int GAME_D = Controller.GAME_D;

    private final int actionCode;

    public ButtonEvent(final Controller s, final int actionCode) {
        super(s);
        this.actionCode = actionCode;
    }

    public int getActionCode() {
        return actionCode;
    }
}
