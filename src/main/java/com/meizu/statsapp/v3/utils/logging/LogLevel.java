package com.meizu.statsapp.v3.utils.logging;

/**
 * Log levels, lowest first.
 */
public enum LogLevel {
    /**
     * Keep the levels lowest first; the declared order gives each level its ordinal.
     */
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
