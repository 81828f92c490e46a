/*
 * Logger that sends every call to two delegates in turn, first then second, with the same
 * arguments.
 */
package com.meizu.logging;

public class TeeLogger implements Logger {
    private Logger first;
    private Logger second;

    /**
     * Neither argument is checked, so a null delegate fails on the first logging call, and an
     * exception from first stops the call to second.
     */
    public TeeLogger(Logger logger1, Logger logger2) {
        first = logger1;
        second = logger2;
    }

    @Override
    public void verbose(String tag, String msg) {
        first.verbose(tag, msg);
        second.verbose(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        first.debug(tag, msg);
        second.debug(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        first.info(tag, msg);
        second.info(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        first.warn(tag, msg);
        second.warn(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        first.error(tag, msg);
        second.error(tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable e) {
        first.error(tag, msg, e);
        second.error(tag, msg, e);
    }
}
