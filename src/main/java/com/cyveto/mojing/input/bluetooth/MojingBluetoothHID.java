/*
 * Empty subclass of MojingHIDGeneral, used as the template object for generic HID devices.
 */
package com.cyveto.mojing.input.bluetooth;

import com.cyveto.mojing.input.hid.MojingHIDGeneral;

public class MojingBluetoothHID extends MojingHIDGeneral {
}
