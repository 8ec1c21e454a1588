/*
 * Holds one battery reading of a controller as an immutable event: the constructor passes the
 * source to ControllerEvent and stores the four levels, and each getter returns one of them
 * unchanged.
 */
package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * The charge of the controller's main and backup batteries, each as a current level out of a
 * maximum level.
 */
public class BatteryEvent extends ControllerEvent {

    /**
     * Levels are stored as given, with no range check, so a reader computing a fraction such as 3
     * of 4 = 75% should guard against a max of 0.
     */
    private final int mainCurrentLevel;
    private final int mainMaxLevel;
    private final int backupCurrentLevel;
    private final int backupMaxLevel;

    public BatteryEvent(final Controller s, final int mainCurrentLevel,
        final int mainMaxLevel, final int backupCurrentLevel,
        final int backupMaxLevel) {
        super(s);
        this.mainCurrentLevel = mainCurrentLevel;
        this.mainMaxLevel = mainMaxLevel;
        this.backupCurrentLevel = backupCurrentLevel;
        this.backupMaxLevel = backupMaxLevel;
    }

    public int getMainCurrentLevel() {
        return mainCurrentLevel;
    }

    public int getMainMaxLevel() {
        return mainMaxLevel;
    }

    public int getBackupCurrentLevel() {
        return backupCurrentLevel;
    }

    public int getBackupMaxLevel() {
        return backupMaxLevel;
    }
}
