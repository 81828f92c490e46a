/*
 * Singleton Logger that forwards each call to android.util.Log at the matching priority, passing
 * the throwable through for the three-argument error.
 */
package com.meizu.logging;

import android.util.Log;

public class LogcatLogger implements Logger {

    /**
     * Created when the class loads; the private constructor makes getInstance the only way to
     * obtain it.
     */
    private static LogcatLogger instance = new LogcatLogger();

    public static LogcatLogger getInstance() {
        return instance;
    }

    private LogcatLogger() {
        // Empty implementation.
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
