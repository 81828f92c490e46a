/*
 * Gathers app-wide debug switches as static fields that other code reads directly, with initialize
 * as the hook for loading them. Here initialize reads nothing, fake answers are reachable only
 * through fakeDataEnabled, and the debug getters return null.
 */
package com.alnovia.roamingpay.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.alnovia.auth.DataFaker;
import com.alnovia.roamingpay.area.SimInfo;
import com.alnovia.roamingpay.request.HttpDataRequester;
import com.alnovia.roamingpay.request.ResponseData;

/**
 * Debug switches of the app. A released build has every switch off; the ones that fake data or
 * skip payment stay off and nothing here turns them on.
 */
public class DebugHelper {

  /**
   * Compile-time constants, so any branch on them is fixed for this build.
   */
  public static final boolean isPublishedBuild = true;
  public static final boolean FAKE_ACTIVATE_FAILURE = false;

  /**
   * Plain mutable statics; nothing in this class writes them.
   */
  public static boolean fakeDataEnabled = false;
  public static boolean fakeDataActive = false;
  public static boolean skipPayEnabled = false;
  public static boolean debugPurchase = false;
  public static boolean alwaysOkToActivate = false;

  public static boolean areaIconEnabled = false;
  public static boolean rpTesterEnabled = false;
  public static boolean testerMode = false;
  public static boolean secLogEnabled = false;
  public static boolean debugEnabled = false;
  public static boolean debugBuildCopy = false;
  public static boolean serverDebugEnabled = false;
  public static boolean hasOrders1File = false;
  public static boolean hasOrders2File = false;
  public static boolean dualSimSlotEnabled = false;
  public static boolean test8Enabled = false;
  public static boolean skipPingCheck = false;
  public static boolean debugActivate = false;
  public static boolean debugDeactivate = false;
  public static boolean debugNoImei = false;
  public static boolean debugGetImsi = false;
  public static boolean ctaEnabled = false;

  /** Seconds a no-network IMSI may be used; 0 keeps the server's value. */
  public static int imsiUseDuration = 0;
  /** Soft SIM security mode; negative lets the system properties decide. */
  public static int securityMode = -1;
  /** APN that replaces the order's; empty keeps it. */
  public static String apnName = null;

  /**
   * A released build reads no debug settings: the switches keep the values declared above.
   */
  public static void initialize(Context context) {
  }

  /**
   * Fake answer for a request while fake data is on; null means the real server is asked.
   */
  public static ResponseData resolveFakeData(HttpDataRequester.RequestArgs args, int request) {
    // DataFaker is reached only while fakeDataEnabled is true.
    if (!fakeDataEnabled) {
      return null;
    }
    return DataFaker.fakeHData(request, args);
  }

  /**
   * Returns null in this build, so callers get no override icon.
   */
  public static Bitmap getAreaIcon() {
    return null;
  }

  /**
   * No debug IMEI is supplied; callers receive null.
   */
  public static String getDebugImei() {
    return null;
  }

  /**
   * The type argument is ignored and no SIM info is built.
   */
  public static SimInfo createDefaultSimInfo(int type) {
    return null;
  }

  public static void showErrorDialog(String msg) {
    // Logs only while debugEnabled is true; no dialog is shown.
    if (debugEnabled) {
      LogUtils.warn("DebugHelper", msg);
    }
  }
}
