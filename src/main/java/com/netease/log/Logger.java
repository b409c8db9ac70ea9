/*
 * A static logging facade forwards messages to whatever LogPrinter is installed in the public
 * printer field; when no printer is set, the call is silently dropped.
 */
package com.netease.log;

public final class Logger {

    public static LogPrinter printer;

    public static interface LogPrinter {
        void info(String tag, String message);

        void info(String tag, String message, Throwable throwable);

        void warn(String tag, String message);

        void warn(String tag, String message, Throwable throwable);

        void debug(String tag, String message);

        void error(String tag, String message);
    }

    public static void info(String tag, String message) {
        // Reading the field once into a local keeps the null check and the call on the same
        // printer, even if another thread replaces or clears the field in between.
        LogPrinter logPrinter = printer;
        if (logPrinter != null) {
            logPrinter.info(tag, message);
        }
    }

    public static void info(String tag, String message, Throwable throwable) {
        LogPrinter logPrinter = printer;
        if (logPrinter != null) {
            logPrinter.info(tag, message, throwable);
        }
    }

    public static void debug(String tag, String message) {
        LogPrinter logPrinter = printer;
        if (logPrinter != null) {
            logPrinter.debug(tag, message);
        }
    }

    public static void error(String tag, String message) {
        LogPrinter logPrinter = printer;
        if (logPrinter != null) {
            logPrinter.error(tag, message);
        }
    }

}
