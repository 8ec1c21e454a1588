package com.ixrilia.zc.hid.android;

import java.util.List;
import java.util.Set;

/**
 * HidEventConfigure class is a base class of configuring Hid Event Adapter.
 * 
 */
public abstract class HidEventConfigure {
    /** input device name used for checking Android device type **/
    public abstract Set<String> getInputDeviceNameSet();

    /** hid joysticks including button information **/
    public abstract List<HidJoystick> getJoystickList();

    /** hid buttons **/
    public abstract List<HidButton> getButtonList();

    /**
     * device type constant : gamepad
     * 
     */
    public static final int DEVICE_TYPE_GAMEPAD = 0;

    /**
     * device type constant : keyboard
     */
    public static final int DEVICE_TYPE_KEYBOARD = 1;

    /**
     * device type constant : arcade controller
     */
    public static final int DEVICE_TYPE_ARCADE = 2;

    /**
     * gets Android device type
     * @return device type
     */
    public int getDeviceType() {
        return DEVICE_TYPE_GAMEPAD;
    }

    /**
     * equality of controller
     * @param obj
     * @return <tt>true</tt> if controller is same.
     */

    @Override
    public boolean equals(final Object obj) {
        boolean flag = false;

        // Casts without a type check, so a non-HidEventConfigure argument throws
        // ClassCastException instead of returning false.
        if (obj != null) {
            // Two configurations are equal when both name sets are null or equal and the device
            // types match.
            if (getInputDeviceNameSet() == null) {
                flag =
                    (((HidEventConfigure) obj).getInputDeviceNameSet() == null)
                        && (getDeviceType() == ((HidEventConfigure) obj)
                            .getDeviceType());
            } else {
                flag =
                    getInputDeviceNameSet().equals(
                        ((HidEventConfigure) obj).getInputDeviceNameSet())
                        && (getDeviceType() == ((HidEventConfigure) obj)
                            .getDeviceType());
            }
        }

        return flag;
    }

    /**
     * hash code of controller
     * @return hash code.
     */
    @Override
    public int hashCode() {
        int hashCode = 0;

        // Consistent with equals: a null name set contributes nothing, so only the device type is
        // hashed.
        if (getInputDeviceNameSet() == null) {
            hashCode = getDeviceType();
        } else {
            // Example: a set hashing to 100 with DEVICE_TYPE_KEYBOARD gives 101.
            hashCode = getInputDeviceNameSet().hashCode() + getDeviceType();
        }

        return hashCode;
    }

    /**
     * string expression of controller
     * @return device type and input device name
     */
    @Override
    public String toString() {
        // A null name set prints just "Empty", omitting the device type.
        return (getInputDeviceNameSet() == null) ? "Empty" : getInputDeviceNameSet()
            .toString()
            + ";deviceType="
            + getDeviceType();
    }
}
