/*
 * Logs host-side messages to logcat and to a file. Each public call first writes to logcat when
 * the tag is loggable at that level. Then, unless file logging has been switched off, it queues a
 * LogTask on the shared executor. The task lazily opens one FileLogger in the external "MzAdLog"
 * directory and writes the entry there, so file writes run off the caller's thread. All three
 * entry points return 0.
 */
package com.meizu.advertise.log;

import android.content.Context;
import android.util.Log;

import com.meizu.advertise.api.AdManager;
import com.meizu.advertise.landing.ExternalFileUtil;
import com.meizu.advertise.landing.ThreadPools;
import com.meizu.logging.FileLogger;

import java.io.File;
import java.util.concurrent.Executor;

public class HostLogger {
    private static final String TAG = "AdLog-Host";
    private static Executor executor = ThreadPools.createThreadPool(1, 10L);
    private static FileLogger logger;
    /**
     * Set to false when the log directory cannot be created, and nothing sets it back. From then
     * on, messages reach logcat only.
     */
    private static boolean enabled = true;

    public static int debug(String message) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, message);
        }
        if (!enabled) {
            return 0;
        }
        write("D", message, null);
        return 0;
    }

    public static int error(String message) {
        if (Log.isLoggable(TAG, Log.ERROR)) {
            Log.e(TAG, message);
        }
        if (!enabled) {
            return 0;
        }
        write("E", message, null);
        return 0;
    }

    public static int logError(String message, Throwable tr) {
        // When AdManager.isDebug() is true, the full stack trace goes to logcat. Otherwise only
        // the message and the throwable's own message are logged.
        if (AdManager.isDebug()) {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, message, tr);
            }
        } else {
            if (Log.isLoggable(TAG, Log.ERROR)) {
                Log.e(TAG, message + ": " + tr.getMessage());
            }
        }
        if (!enabled) {
            return 0;
        }
        write("E", message, tr);
        return 0;
    }

    private static void write(String level, String message, Throwable tr) {
        LogTask task = new LogTask(level, message, tr);
        executor.execute(task);
    }

    /**
     * Returns null while AdManager has no context, so tasks that run before then drop their entry
     * instead of retrying it.
     */
    private static FileLogger getLogger() {
        if (logger == null) {
            Context context = AdManager.getContext();
            if (context == null) {
                return null;
            }
            String path = ExternalFileUtil.getExternalFilePath(context, "MzAdLog");
            File dir = new File(path);
            if (dir.exists() == false && !dir.mkdirs()) {
                enabled = false;
                return null;
            }
            File file = new File(dir, TAG);
            logger = new FileLogger(file, context.getPackageName());
        }
        return logger;
    }

    private static class LogTask implements Runnable {
        private String level;
        private String message;
        private Throwable throwable;

        LogTask(String level, String message, Throwable tr) {
            this.level = level;
            this.message = message;
            throwable = tr;
        }

        @Override
        public void run() {
            FileLogger logger = getLogger();
            if (logger == null) {
                return;
            }
            // The level letter selects the FileLogger method to call. write is only called with
            // "D" or "E".
            if ("D".equals(level)) {
                logger.debug(TAG, message);
            } else
            if ("W".equals(level)) {
                logger.warn(TAG, message);
            } else
            if ("E".equals(level)) {
                // A throwable is only present for entries queued by logError.
                if (throwable == null) {
                    logger.error(TAG, message);
                } else {
                    logger.error(TAG, message, throwable);
                }
            }
        }
    }
}
