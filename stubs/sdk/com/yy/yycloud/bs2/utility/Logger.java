// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): printf-style log lines through
// java.util.logging (which Android sends to logcat).
package com.yy.yycloud.bs2.utility;

import java.util.logging.Level;

public class Logger {
    private final java.util.logging.Logger log;

    private Logger(String name) {
        log = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(Class<?> c) {
        return new Logger(c.getName());
    }

    public void debug(String format, Object... args) {
        print(Level.FINE, format, args);
    }

    public void info(String format, Object... args) {
        print(Level.INFO, format, args);
    }

    public void warn(String format, Object... args) {
        print(Level.WARNING, format, args);
    }

    private void print(Level level, String format, Object... args) {
        if (log.isLoggable(level)) log.log(level, String.format(format, args));
    }
}
