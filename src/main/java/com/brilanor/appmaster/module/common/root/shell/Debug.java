/*
 * Static switches for RootShell logging. log writes a message only when debugging is on and every
 * bit of its type is enabled, and it goes to the listener if one is set or to logcat otherwise.
 */
package com.brilanor.appmaster.module.common.root.shell;

import android.util.Log;

/**
 * Logging switches of RootShell: which kinds of messages are logged, and where they go.
 */
public class Debug {

    public static final int LOG_GENERAL = 1;
    public static final int LOG_COMMAND = 2;
    public static final int LOG_OUTPUT = 4;

    private static boolean debug = false;
    /**
     * 65535 sets the low sixteen bits, so all three types start enabled.
     */
    private static int logTypes = 65535;
    private static boolean sanityChecks = true;
    private static LogListener logListener;

    public interface LogListener {
        void onLog(int type, String message, String full);
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setLogTypeEnabled(int mask, boolean enabled) {
        // Enabling mask 2 ORs in the command bit, and disabling it clears only that bit, leaving 1
        // and 4 as they were.
        logTypes = enabled ? (logTypes | mask) : (logTypes & ~mask);
    }

    public static void setSanityChecksEnabled(boolean enabled) {
        sanityChecks = enabled;
    }

    static boolean isSanityChecksEnabled() {
        return sanityChecks;
    }

    public static void setOnLogListener(LogListener listener) {
        logListener = listener;
    }

    static void log(int type, String message) {
        // The type's bits must all be set, so a combined type such as 6 needs both command and
        // output enabled.
        if (!debug || (logTypes & type) != type) {
            return;
        }
        // The tag is C for commands, O for output, and G for general or any other type.
        String full = "[" + (type == LOG_COMMAND ? "C" : type == LOG_OUTPUT ? "O" : "G") + "] " + message;
        if (logListener != null) {
            logListener.onLog(type, message, full);
        } else {
            Log.d("RootShell", full);
        }
    }
}
