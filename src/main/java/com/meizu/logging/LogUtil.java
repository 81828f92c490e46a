/*
 * Every call first checks the enabled flag, then the static logger, and only then forwards to it,
 * with defaultTag as the tag for the one-argument forms. The logger is one static shared by all
 * callers, so setLogger changes where every later message goes.
 */
package com.meizu.logging;

/**
 * Static front for the current Logger; calls use the tag "Logger" unless one is given, and do
 * nothing while the logger is null.
 */
public class LogUtil {
    private static boolean enabled = true;

    private static String defaultTag = "Logger";

    /**
     * The default is LogcatLogger's instance, taken when this class loads.
     */
    private static Logger logger = LogcatLogger.getInstance();

    /**
     * Passing null silences all logging through this class.
     */
    public static void setLogger(Logger logger) {
        LogUtil.logger = logger;
    }

    public static void verbose(String msg) {
        if (!enabled) {
            return;
        }
        if (logger != null) {
            logger.verbose(defaultTag, msg);
        }
    }

    public static void debug(String msg) {
        if (!enabled) {
            return;
        }
        if (logger != null) {
            logger.debug(defaultTag, msg);
        }
    }

    /**
     * Only debug, info and error have tagged forms; verbose and warn use defaultTag.
     */
    public static void debug(String tag, String msg) {
        if (!enabled) {
            return;
        }
        if (logger != null) {
            logger.debug(tag, msg);
        }
    }

    public static void info(String msg) {
        if (!enabled) {
            return;
        }
        if (logger != null) {
            logger.info(defaultTag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (!enabled) {
            return;
        }
        if (logger != null) {
            logger.info(tag, msg);
        }
    }

    public static void warn(String msg) {
        if (!enabled) {
            return;
        }
        if (logger != null) {
            logger.warn(defaultTag, msg);
        }
    }

    public static void error(String msg) {
        if (!enabled) {
            return;
        }
        if (logger != null) {
            logger.error(defaultTag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (!enabled) {
            return;
        }
        if (logger != null) {
            logger.error(tag, msg);
        }
    }

    /**
     * The throwable is handed on with the message, under the default tag.
     */
    public static void error(String msg, Throwable e) {
        if (!enabled) {
            return;
        }
        if (logger != null) {
            logger.error(defaultTag, msg, e);
        }
    }
}
