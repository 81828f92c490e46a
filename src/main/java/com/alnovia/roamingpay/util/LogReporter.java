/*
 * Starts and stops an external log collection service by broadcasting a command intent, and tracks
 * whether it is running both in a static flag and in a stored preference read through
 * AutoTester.getPrefs. start broadcasts only when neither flag is set; stop always broadcasts and
 * clears both.
 */
package com.alnovia.roamingpay.util;

import android.content.Context;
import android.content.Intent;

public class LogReporter {

  private static boolean started = false;

  public static boolean start(Context context) {
    // Returns false without broadcasting when either flag is set; the stored flag outlives the
    // process, so a fresh process stays blocked until stop clears it.
    if (started || AutoTester.getPrefs(context).getBoolean("logreport_started", false)) {
      return false;
    }
    Logger.debug("LogReportTool", "start...");
    context.sendBroadcast(new Intent("com.meizu.logreport.adb_cmd")
        .putExtra("action", 1)
        .putExtra("type", 7)
        .putExtra("zip", false));
    AutoTester.getPrefs(context)
        .edit()
        .putBoolean("logreport_started", true)
        .apply();
    started = true;
    return true;
  }

  public static void stop(Context context) {
    Logger.debug("LogReportTool", "stop...");
    context.sendBroadcast(new Intent("com.meizu.logreport.adb_cmd")
        .putExtra("action", 0)
        .putExtra("type", 7));
    AutoTester.getPrefs(context)
        .edit()
        .putBoolean("logreport_started", false)
        .apply();
    started = false;
  }

}
