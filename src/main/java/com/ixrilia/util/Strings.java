/*
 * Dialog texts kept in one shared instance, indexed by fixed numbers that the dialogs use.
 */
package com.ixrilia.util;

/**
 * The texts of the controller library's dialogs, looked up by number. get(int, String[]) fills
 * the placeholders {0}, {1}, ... with the given arguments.
 */
public final class Strings {

    /**
     * Built once when the class loads; getStrings always returns this same instance.
     */
    private static final Strings strings_ = new Strings();

    /**
     * Of the 33 slots, 22, 23 and 25 to 30 are never filled and stay null. An index outside 0..32
     * throws ArrayIndexOutOfBoundsException.
     */
    private final String[] texts_ = new String[33];

    private Strings() {
        texts_[0] = "Controller";
        texts_[1] = "Reconnect to last controller";
        texts_[2] = "Quick connect";
        texts_[3] = "Search for controllers";
        texts_[4] = "Disconnect";
        texts_[5] = "Searching for controllers...";
        texts_[6] = "Could not connect to the controller.";
        texts_[7] = "Connected to {0}.";
        texts_[8] = "Canceling the search...";
        texts_[9] = "No controllers found.";
        texts_[10] = "Connecting to {0}...";
        texts_[11] = "Could not disconnect the controller.";
        texts_[12] = "The controller is disconnected.";
        texts_[13] = "Disconnecting from {0}...";
        texts_[14] = "The search for controllers failed.";
        texts_[15] = "Auto-connect is on.";
        texts_[16] = "Auto-connect is off.";
        texts_[17] = "Cancel";
        texts_[18] = "Back";
        texts_[19] = "Turn auto-connect on";
        texts_[20] = "Turn auto-connect off";
        texts_[21] = "OK";
        texts_[24] = "Retry the connection";
        texts_[31] = "Controller check";
        texts_[32] = "Press Enter on a keyboard, or any button of an arcade controller.";
    }

    public static Strings getStrings() {
        return strings_;
    }

    public String get(final int index) {
        return texts_[index];
    }

    /**
     * Only indices filled above can be formatted, since the loop calls replace on the text.
     */
    public String get(final int index, final String[] args) {
        String text = texts_[index];
        for (int i = 0; i < args.length; ++i) {
            // Each pass replaces every occurrence of {i}. For example, get(7, {"Pad"}) gives
            // "Connected to Pad.". A null argument becomes the text "null", and a placeholder
            // without an argument stays as written.
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
