package com.alnovia.roamingpay.util;

import android.net.Uri;
import android.util.Log;

/**
 * The app's logging front: everything Logger offers, plus the names the callers use for
 * notices, errors, stack dumps and masked values.
 */
public class LogUtils extends Logger {

  /**
   * Notices are always written, whatever the flags say.
   */
  public static void notice(String tag, String msg) {
    // Goes straight to Log.i, so none of Logger's switches can silence it.
    Log.i(tag(tag), msg);
  }

  public static void error(String tag, String msg) {
    // Also goes straight to Log, whatever Logger's switches say.
    Log.e(tag(tag), msg);
  }

  public static void logDebug(String tag, String msg) {
    debug(tag, msg);
  }

  public static void logInfo(Logger.TaggedLoggable loggable, String msg) {
    infoFor(loggable, msg);
  }

  public static void logVerbose(Logger.VerboseLoggable loggable, String msg) {
    verboseFor(loggable, msg);
  }

  /**
   * Writes msg as a warning together with the stack that led here.
   */
  public static void dumpStackTrace(String tag, String msg) {
    // The exception is never thrown; it only carries the current stack into the warning.
    Log.w(tag(tag), msg, new Exception(msg));
  }

  public static String maskValue(String value) {
    return mask(value);
  }

  public static String maskUri(Uri uri) {
    return describeUri(uri);
  }
}
