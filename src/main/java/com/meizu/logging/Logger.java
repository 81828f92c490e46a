/*
 * Logging contract with five severity levels, verbose to error; only error also accepts a
 * throwable.
 */
package com.meizu.logging;

public interface Logger {
    void verbose(String tag, String msg);

    void debug(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);

    void error(String tag, String msg, Throwable e);
}
