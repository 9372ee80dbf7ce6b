package com.wm.util;

/**
 * The server journal. Each entry names a message id and the facility it belongs to and goes to
 * stderr as one line when its level is enabled. The level is the setting watt.debug.level
 * (default 4): critical 1, error 2, info 4, debug 5, and debug-plus level n is 5 + n.
 */
public class JournalLogger {

    public static final int CRITICAL = 1;
    public static final int ERROR = 2;
    public static final int INFO = 4;
    public static final int DEBUG = 5;

    private static int level() {
        try {
            return Integer.parseInt(Config.getProperty("4", "watt.debug.level").trim());
        } catch (NumberFormatException e) {
            return INFO;
        }
    }

    private static void log(int severity, String label, int id, int facility, Object[] params) {
        if (severity > level()) {
            return;
        }
        StringBuilder line = new StringBuilder();
        line.append('[').append(facility).append('.').append(id).append("] ").append(label);
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                line.append(i == 0 ? ": " : " | ").append(params[i]);
            }
        }
        System.err.println(line);
    }

    public static void logCritical(int id, int facility, Object... params) {
        log(CRITICAL, "Critical", id, facility, params);
    }

    public static void logError(int id, int facility, Object... params) {
        log(ERROR, "Error", id, facility, params);
    }

    public static void logInfo(int id, int facility, Object... params) {
        log(INFO, "Info", id, facility, params);
    }

    public static void logDebug(int id, int facility, Object... params) {
        log(DEBUG, "Debug", id, facility, params);
    }

    public static void logDebugPlus(int level, int id, int facility, Object... params) {
        log(DEBUG + level, "Debug" + level, id, facility, params);
    }

    public static boolean isLogEnabledDebugPlus(int level, int id, int facility) {
        return DEBUG + level <= level();
    }
}
