/*
 * Appends timestamped lines to per-operation log files under logDir/errlog/. The current file name
 * comes from a preference holding the latest activation or deactivation timestamp, so nothing can
 * be written before that preference is set. Writes, listing and reads share one lock.
 */
package com.alnovia.roamingpay.error;

import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

class ErrorLogStore extends ErrorStorageBase {

  private static final String errLogDir = logDir + "errlog/";

  static final byte[] lock = new byte[0];

  private static String getLogPath(String fileName) {
    return errLogDir + fileName;
  }

  static String getPrefKey(int type) {
    // Only code 11 maps to the activation key; every other code, including 10 and 12, reads the
    // deactivation key.
    return type == 11 ? "latest_activition" : "latest_deactivition";
  }

  static String getLatestName(int type) {
    final SharedPreferences sp = RoamingPayUtils.getRpSharedPreferences();
    final String timestamp = sp.getString(getPrefKey(type), null);
    // Example: type 12 with a stored value '123_abc' gives the file name '12_123'; a missing or
    // empty value yields null, and getLatestPath then returns an empty path.
    return !TextUtils.isEmpty(timestamp) ? type + "_" + timestamp.split("_")[0] : null;
  }

  static String getLatestPath(int type) {
    final String fileName = getLatestName(type);
    return TextUtils.isEmpty(fileName) ? "" : getLogPath(fileName);
  }

  static File[] listFiles() {
    synchronized (lock) {
      final File file = new File(errLogDir);
      return file.exists() ? file.listFiles() : new File[0];
    }
  }

  static void writeLog(int type, String content) {

    final SimpleDateFormat logFormatter = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");

    final StringBuilder builder = new StringBuilder();

    final int pid = Process.myPid();
    final int tid = Process.myTid();

    // Line shape: 'MM-dd HH:mm:ss:SSS pid tid  content'.
    builder.append(logFormatter.format(new Date())).append(" ")
        .append(pid).append(" ").append(tid).append("  ")
        .append(content);

    synchronized (lock) {
      RoamingPayUtils.appendTextToFile(getLatestPath(type), builder.toString());
    }
  }

  static String readLog(String filePath) {
    synchronized (lock) {
      return RoamingPayUtils.readTextFile(filePath);
    }
  }
}
