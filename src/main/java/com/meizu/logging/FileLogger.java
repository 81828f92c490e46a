/*
 * Writes log lines to a file in batches, off the caller's thread. Each logging call, while
 * enabled, wraps its arguments in a timestamped LogRecord inside a WriteTask and hands it to a
 * single-thread executor, which appends it to pendingRecords. A FlushTask writes and clears that
 * list, either inline once 32 records are waiting or 60 seconds after the first unflushed record.
 * In the second case FlushHandler, on the main looper, calls flush() to queue the task back onto
 * the executor. A problem with the file turns enabled off, and later calls are then dropped.
 */
package com.meizu.logging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FileLogger implements Logger {
    private ExecutorService executor;

    private File logFile;

    private String processTag;

    /**
     * Size limit in bytes (5 MiB = 5,242,880); once the file is larger, FlushTask overwrites it
     * instead of appending.
     */
    private long maxFileSize = 5 * 1024 * 1024;

    private int batchSize = 32;

    /**
     * Cleared by WriteTask when the file is null, not a regular file or cannot be created; nothing
     * sets it back to true.
     */
    private boolean enabled = true;

    /**
     * Delay from the first record of a partial batch to its flush.
     */
    private long flushDelayMillis = 60000;
    /**
     * Per instance, so each FileLogger batches only its own records for its own file.
     */
    private LinkedList<LogRecord> pendingRecords = new LinkedList<LogRecord>();
    /**
     * Created on first use on the executor thread and bound to the main looper.
     */
    private Handler flushHandler;

    public FileLogger(File file, String processTag) {
        this.logFile = file;
        this.processTag = processTag;
        // A single thread keeps records in call order and touches its pending list from one
        // thread only, per instance.
        executor = new ThreadPoolExecutor(
                1, 1, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>()
        );
    }

    /**
     * Queues the flush on the executor rather than running it here, so pendingRecords is only
     * touched by that one thread.
     */
    public void flush() {
        Runnable flushTask = new FlushTask();
        executor.execute(flushTask);
    }

    @Override
    public void verbose(String tag, String msg) {
        // Once a WriteTask has found the file unusable, this check drops the call before any task
        // is created.
        if (!enabled) {
            return;
        }
        Runnable task = new WriteTask("V", tag, msg, null);
        executor.execute(task);
    }

    @Override
    public void debug(String tag, String msg) {
        if (!enabled) {
            return;
        }
        Runnable task = new WriteTask("D", tag, msg, null);
        executor.execute(task);
    }

    @Override
    public void info(String tag, String msg) {
        if (!enabled) {
            return;
        }
        Runnable task = new WriteTask("I", tag, msg, null);
        executor.execute(task);
    }

    @Override
    public void warn(String tag, String msg) {
        if (!enabled) {
            return;
        }
        Runnable task = new WriteTask("W", tag, msg, null);
        executor.execute(task);
    }

    @Override
    public void error(String tag, String msg) {
        if (!enabled) {
            return;
        }
        Runnable task = new WriteTask("E", tag, msg, null);
        executor.execute(task);
    }

    @Override
    public void error(String tag, String msg, Throwable e) {
        if (!enabled) {
            return;
        }
        Runnable task = new WriteTask("E", tag, msg, e);
        executor.execute(task);
    }

    private class WriteTask implements Runnable {

        private LogRecord record;

        WriteTask(String level, String tag, String msg, Throwable e) {
            record = new LogRecord(level, tag, msg, e);
        }

        @Override
        public void run() {
            // A null path, an existing non-file or a failed create disables the logger, and the
            // current record is dropped.
            if (logFile == null) {
                enabled = false;
                return;
            }
            if (logFile.exists() && !logFile.isFile()) {
                enabled = false;
                return;
            }
            try {
                if (!logFile.exists()) {
                    if (!logFile.createNewFile()) {
                        enabled = false;
                        return;
                    }
                }
            } catch (Exception e) {
                enabled = false;
                return;
            }

            pendingRecords.add(record);

            // Below the batch size, arm a single delayed flush; hasMessages stops later records
            // from pushing the deadline back, so records logged at 0 s and 30 s both go out at
            // about 60 s.
            if (pendingRecords.size() < batchSize) {
                if (flushHandler == null) {
                    flushHandler = new FlushHandler(FileLogger.this);
                }
                if (!flushHandler.hasMessages(1)) {
                    Message msg = flushHandler.obtainMessage(1);
                    flushHandler.sendMessageDelayed(msg, flushDelayMillis);
                }
                return;
            }

            // The 32nd record flushes at once on this thread and cancels the timer, which the next
            // record re-arms.
            if (flushHandler != null) {
                flushHandler.removeMessages(1);
            }
            new FlushTask().run();
        }
    }

    private class FlushTask implements Runnable {
        @Override
        public void run() {
            // Only the first size records are written, then the whole list is cleared. On any
            // exception the list is left as is, so a later flush writes those records again.
            int size = pendingRecords.size();
            if (size == 0) {
                return;
            }
            PrintWriter pw = null;
            try {
                // Append while the file is small enough, otherwise start it over
                FileOutputStream fos = new FileOutputStream(logFile, logFile.length() <= maxFileSize);
                pw = new PrintWriter(fos);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
                for (int i = 0; i < size; i++) {
                    LogRecord record = pendingRecords.get(i);
                    long ts = record.timestamp;
                    // Each line reads "date time pid/processTag level/tag: message", followed by
                    // the stack trace when a throwable was logged.
                    pw.write(sdf.format(new Date(ts)) + " "
                            + Process.myPid() + "/" + processTag
                            + " " + record.level
                            + "/" + record.tag
                            + ": " + record.message);
                    pw.write("\n");
                    if (record.throwable != null) {
                        record.throwable.printStackTrace(pw);
                    }
                    pw.flush();
                }
                pendingRecords.clear();
            } catch (Exception e) {
                return;
            } finally {
                if (pw != null) {
                    pw.close();
                }
            }
        }
    }

    private static class LogRecord {
        /**
         * Taken on the caller's thread when the record is built, so lines carry the call time, not
         * the write time.
         */
        private long timestamp = System.currentTimeMillis();

        private String level;

        private String tag;

        private String message;

        private Throwable throwable;

        LogRecord(String level, String tag, String msg, Throwable e) {
            this.level = level;
            this.tag = tag;
            this.message = msg;
            this.throwable = e;
        }
    }

    /**
     * The weak reference lets a logger with a pending delayed message still be garbage-collected;
     * if it was, the message does nothing.
     */
    private static class FlushHandler extends Handler {
        private WeakReference<FileLogger> owner;

        FlushHandler(FileLogger file_logger) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<FileLogger>(file_logger);
        }

        @Override
        public void handleMessage(Message msg) {
            FileLogger fl = owner.get();
            if (fl != null) {
                fl.flush();
            }
        }
    }
}
