package com.meizu.statsapp.v3.utils.logging;

/**
 * Receives each log record that Logger writes.
 */
public interface LogListener {
    void onLog(LogLevel level, String tag, String message, long threadId);
}
