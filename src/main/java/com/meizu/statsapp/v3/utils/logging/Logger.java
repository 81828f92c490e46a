/*
 * Sends log lines to Android Log and to an optional listener on a dedicated background thread.
 * When logging is enabled, each level method captures the caller's thread id and name and posts a
 * LogTask to a Handler on the UsageStats_Logger thread. Writes therefore happen off the caller's
 * thread, in the order they were posted, and the level filter is applied only when a task runs.
 */
package com.meizu.statsapp.v3.utils.logging;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.meizu.statsapp.v3.GlobalConfig;
import com.meizu.statsapp.v3.utils.DebugUtils;

public class Logger {
    private static LogLevel level = LogLevel.DEBUG;
    public static boolean enabled = false;
    /**
     * Created once in the static block and bound to the logger thread's Looper, so every task runs
     * there.
     */
    private static Handler handler;
    static {
        // Both flags are always evaluated
        enabled = (DebugUtils.isDebug() | GlobalConfig.JsHandler);
        HandlerThread thread = new HandlerThread("UsageStats_Logger");
        thread.start();
        handler = new Handler(thread.getLooper());
    }
    private static LogListener listener;

    private static class LogTask implements Runnable {
        private long threadId;
        private String threadName;

        private LogLevel level;
        private String tag;
        private String message;

        public LogTask(LogLevel level, String tag, String message, long threadId, String threadName) {
            this.level = level;
            this.tag = tag;
            this.message = message;
            this.threadId = threadId;
            this.threadName = threadName;
        }

        private String formatMessage() {
            return threadName + "|" + message;
        }

        @Override
        public void run() {
            // A task whose level ordinal is below that of the configured level, DEBUG by default,
            // is dropped before it reaches Log or the listener.
            if (level.ordinal() < Logger.level.ordinal()) return;
            if (level == LogLevel.DEBUG) {
                Log.d(tag, formatMessage());
            } else if (level == LogLevel.INFO) {
                Log.i(tag, formatMessage());
            } else if (level == LogLevel.WARN) {
                Log.w(tag, formatMessage());
            } else if (level == LogLevel.ERROR) {
                Log.e(tag, formatMessage());
            }

            // VERBOSE has no Log branch above, so if it passes the filter it reaches only the
            // listener. The listener gets the formatted text, for example "main|hello" for the
            // message hello logged from the main thread.
            if (listener != null) {
                listener.onLog(level, tag, formatMessage(), threadId);
            }
        }
    }
    public static void setListener(LogListener listener) {
        Logger.listener = listener;
    }

    public static void verbose(String tag, String message) {
        if (enabled) {
            // The thread id and name are read here on the caller's thread, because run executes
            // later on the logger thread.
            handler.post(new LogTask(LogLevel.VERBOSE, tag(tag), message, threadId(), threadName()));
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            handler.post(new LogTask(LogLevel.DEBUG, tag(tag), message, threadId(), threadName()));
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            handler.post(new LogTask(LogLevel.INFO, tag(tag), message, threadId(), threadName()));
        }
    }

    public static void warn(String tag, String message) {
        if (enabled) {
            handler.post(new LogTask(LogLevel.WARN, tag(tag), message, threadId(), threadName()));
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            handler.post(new LogTask(LogLevel.ERROR, tag(tag), message, threadId(), threadName()));
        }
    }

    private static long threadId() {
        return Thread.currentThread().getId();
    }

    private static String threadName() {
        return Thread.currentThread().getName();
    }

    private static String tag(String tag) {
        return tag;
    }
}
