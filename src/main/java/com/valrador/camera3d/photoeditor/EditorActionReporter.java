package com.valrador.camera3d.photoeditor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Sends the editor's actions to the handler of the editor activity that is open. One handler is
 * held for the whole process: constructing a reporter replaces it and release() drops it, after
 * which every report is ignored.
 */
public class EditorActionReporter {

    private static Handler handler;

    /**
     * The handler is static, so the last reporter constructed receives every report.
     */
    public EditorActionReporter(Handler handler) {
        EditorActionReporter.handler = handler;
    }

    public static void report(int what, int arg1) {
        report(what, arg1, 0L);
    }

    public static void report(int what, int arg1, long delayMs) {
        // Read into a local once, so a release() in between cannot clear it after the null check.
        Handler target = handler;
        if (target != null) {
            // arg2 is always 0 here.
            target.sendMessageDelayed(target.obtainMessage(what, arg1, 0), delayMs);
        }
    }

    /**
     * This and sendAction and sendMessage all end in report(what, arg1, delay).
     */
    public static void reportDelayed(int what, int arg1, long delayMs) {
        report(what, arg1, delayMs);
    }

    /**
     * The text travels in the message data under the key "content".
     */
    public static void report(int what, String content) {
        Handler target = handler;
        if (target != null) {
            Message msg = target.obtainMessage(what);
            Bundle data = new Bundle();
            data.putString("content", content);
            msg.setData(data);
            target.sendMessage(msg);
        }
    }

    public static void reportItem(int what, int index, int arg2) {
        Handler target = handler;
        if (target != null) {
            // Unlike report, both arguments are passed and nothing is delayed.
            target.sendMessage(target.obtainMessage(what, index, arg2));
        }
    }

    public static void sendAction(int what, int arg1) {
        report(what, arg1);
    }

    public static void sendMessage(int what, int arg1) {
        report(what, arg1);
    }

    public static void release() {
        handler = null;
    }
}
