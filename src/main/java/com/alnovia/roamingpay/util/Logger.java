/*
 * Wraps android.util.Log so that every message goes out under a tag carrying one fixed prefix
 * added by tag(). Debug and verbose output are switched by public static flags, some seeded from
 * DebugHelper, while info and warn always log. Objects implementing the nested loggable interfaces
 * supply their own tag and decide for themselves whether their debug or verbose lines appear. The
 * remaining helpers turn objects, stack traces, errors, sensitive strings and URIs into short log
 * text, and CommaJoiner builds comma-separated lists.
 */
package com.alnovia.roamingpay.util;

import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * 
 * Logger management class.
 * 
 */
public class Logger {

  // Interface for verbose loggable class.
  public static interface VerboseLoggable extends Logger.TaggedLoggable {
    boolean isVerbose();
  }

  // Interface for debug loggable class.
  public static interface DebugLoggable extends Logger.TaggedLoggable {
    boolean isEnabled();
  }

  // Interface for tag loggable class.
  public static interface TaggedLoggable {
    String getTag();
  }

  // control whether logging or not. Set to TRUE to enable logging.
  public static boolean debugEnabled = true;

  // global log enabled.
  public static boolean logEnabled = DebugHelper.secLogEnabled;

  // verbose log enabled.
  public static boolean verboseEnabled = DebugHelper.testerMode;

  /**
   * Needs both logEnabled and debugEnabled to be true, because it goes through debug.
   */
  public static void logIfEnabled(String tag, String msg) {
    if (Logger.logEnabled) {
      Logger.debug(tag, msg);
    }
  }

  public static void infoFor(Logger.TaggedLoggable loggable, String msg) {
    Log.i(tag(loggable.getTag()), msg);
  }

  /**
   * Gated only by the object's own isEnabled; the global debugEnabled flag is not consulted here,
   * and verboseFor likewise ignores verboseEnabled.
   */
  public static void debugFor(Logger.DebugLoggable loggable, String msg) {
    if (loggable.isEnabled()) {
      Log.d(tag(loggable.getTag()), msg);
    }
  }

  public static void verboseFor(Logger.VerboseLoggable loggable, String msg) {
    if (loggable.isVerbose()) {
      Log.v(tag(loggable.getTag()), msg);
    }
  }

  public static void info(String tag, String msg) {
    Log.i(tag(tag), msg);
  }

  public static void debugWithObject(String tag, String msg, Object obj) {
    if (Logger.debugEnabled) {
      Log.d(tag(tag), msg + Logger.describe(obj));
    }
  }

  public static void debug(String tag, String msg) {
    if (Logger.debugEnabled) {
      Log.d(tag(tag), msg);
    }
  }

  public static void verbose(String tag, String msg) {
    if (Logger.verboseEnabled) {
      Log.v(tag(tag), msg);
    }
  }

  public static void warn(String tag, String msg) {
    Log.w(tag(tag), msg);
  }

  /**
   * Gives the class name and the decimal hash code, e.g. java.lang.Object@12345; a null obj throws
   * NullPointerException.
   */
  public static String describe(Object obj) {
    return obj.getClass()
        .getName() + "@" + obj.hashCode();
  }

  /**
   * Every tag handed to Log gets this prefix, so filtering on it catches all output from this
   * class.
   */
  protected static String tag(String tag) {
    return "mVirtualSIMRoam_" + tag;
  }

  /**
   * Appends frames 2 to 7 of a freshly created exception's stack, at most six, each as
   * class.method, and skips the first two; a shorter stack simply yields fewer frames.
   */
  public static void debugWithStack(String tag, String msg) {
    StringBuilder sb = new StringBuilder(msg);
    Exception ex = new Exception();
    StackTraceElement[] elements = ex.getStackTrace();

    sb.append(" at ");
    for (int i = 2; i < 8; i++) {
      if (i < elements.length) {
        sb.append(" < ");
        sb.append(elements[i].getClassName() + "." + elements[i].getMethodName());
      }
    }

    Logger.debug(tag, sb.toString());
  }

  /**
   * The message comes from ex, but the frames come from its cause when one exists, up to ten, each
   * as class.method() line#N; a null message prints as "null".
   */
  public static String describeError(Throwable ex) {
    if (ex == null) {
      return "";
    }

    final int depth = 10;
    Throwable ex0 = ex.getCause();
    if (ex0 == null) {
      ex0 = ex;
    }

    StringBuilder sb = new StringBuilder(String.valueOf(ex.getMessage()));
    StackTraceElement[] elements = ex0.getStackTrace();

    sb.append(" at ");
    for (int i = 0; i < depth; i++) {
      if (i < elements.length) {
        sb.append(" < ");
        sb.append(elements[i].getClassName() + "."
            + elements[i].getMethodName() + "() line#"
            + elements[i].getLineNumber());
      }
    }

    return sb.toString();
  }

  /**
   * Worked cases: null and one-character input are returned unchanged, "ab" gives "*b", three to
   * thirteen characters keep only the last two (e.g. "12345" gives "**45"), and longer input keeps
   * the first and last four around "***" (e.g. "1234567890123456" gives "1234***3456").
   */
  public static String mask(String content) {
    if (content != null) {
      int len = content.length();
      if (len == 1) {
      } else if (len == 2) {
        content = "*" + content.substring(1, 2);
      } else if (len > 13) {
        content = content.substring(0, 4) + "***" +
            content.substring(len - 4, len);
      } else if (len > 2) {
        content = "**" + content.substring(len - 2, len);
      }
    }

    return content;
  }

  public static String describeUri(Uri uri) {
    if (uri == null || Uri.EMPTY.equals(uri)) {
      return "EMPTY";
    }

    File file = new File(uri.getEncodedPath());
    File parentFile = file.getParentFile();
    String prefix = "file:///***/";
    if (parentFile != null) {
      return prefix + parentFile.getName() + "/" + file.getName();
    } else {
      return prefix + file.getName();
    }
  }

  /**
   * Instances come only from create or createWith, because the constructor is private.
   */
  public static class CommaJoiner {
    private StringBuilder builder = new StringBuilder();

    private CommaJoiner() {}

    /**
     * Adds ", " only when text is already present, so append("a").append("b") gives "a, b", while
     * an empty first piece means append("").append("b") gives just "b".
     */
    public CommaJoiner append(String text) {
      if (builder.length() > 0) {
        builder.append(", ");
      }
      builder.append(text);
      return this;
    }

    public static Logger.CommaJoiner create() {
      return new CommaJoiner();
    }

    public static Logger.CommaJoiner createWith(String text) {
      return create().append(text);
    }

    @Override
    public String toString() {
      return builder == null ? "" : builder.toString();
    }
  }
}
