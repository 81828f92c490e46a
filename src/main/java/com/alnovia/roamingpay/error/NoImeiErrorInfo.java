/*
 * Report type with code 21, sent at most once while its preference flag stays set: onErrorAdded
 * sets the flag in the AutoTester preferences, and isEnabled2 then blocks add(). The report adds
 * baseband versions, a set of device-identifier system properties, and the time since boot.
 */
package com.alnovia.roamingpay.error;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.wrapper.SystemPropertyReader;
import com.alnovia.roamingpay.util.AutoTester;

class NoImeiErrorInfo extends ErrorInfo {

  @Override protected String buildInfo(String info, String... extras) {
    // Each property is written as its name, '>', then its value, and the imeiProp pairs are
    // space-separated. elapsedRealtime is the number of seconds since boot, formatted, so 3725 s
    // gives 1:02:05.
    return super.buildInfo(info, extras)
        + ";baseband=" + "gsmBaseband>" + SystemPropertyReader.getSystemProperty("gsm.version.baseband")
        + "cdmaBaseband>" + SystemPropertyReader.getSystemProperty("cdma.version.baseband")
        + ";imeiProp=" + "ril.gsm.imei>" + SystemPropertyReader.getSystemProperty("ril.gsm.imei") + " "
        + "ril.cdma.meid>" + SystemPropertyReader.getSystemProperty("ril.cdma.meid") + " "
        + "gsm.wind.meid>" + SystemPropertyReader.getSystemProperty("gsm.wind.meid") + " "
        + "gsm.sim.imei1>" + SystemPropertyReader.getSystemProperty("gsm.sim.imei1") + " "
        + "gsm.sim.imei2>" + SystemPropertyReader.getSystemProperty("gsm.sim.imei2") + " "
        + "ro.meizu.hardware.imei1>" + SystemPropertyReader.getSystemProperty("ro.meizu.hardware.imei1") + " "
        + "ro.meizu.hardware.imei2>" + SystemPropertyReader.getSystemProperty("ro.meizu.hardware.imei2") + " "
        + "ro.meizu.hardware.meid>" + SystemPropertyReader.getSystemProperty("ro.meizu.hardware.meids")
        + ";elapsedRealtime=" + DateUtils.formatElapsedTime(SystemClock.elapsedRealtime() / 1000);
  }

  @Override protected void onErrorAdded() {
    super.onErrorAdded();
    final SharedPreferences prefs
        = AutoTester.getPrefs(FlymeEnvironment.getAppContext());
    final SharedPreferences.Editor editor = prefs.edit();
    // add() calls this right after the record is saved, so the flag is set even if the upload
    // later fails.
    editor.putInt("no_imei_error", 1);
    editor.apply();
  }

  @Override protected boolean isEnabled2() {
    final SharedPreferences prefs =
        AutoTester.getPrefs(FlymeEnvironment.getAppContext());
    // A missing key defaults to 0, so the first report passes.
    return (1 != prefs.getInt("no_imei_error", 0));
  }

  @Override protected String getType() {
    return "NoIMEIError";
  }

  @Override protected int getCode() {
    return 21;
  }

  @Override public String getTag() {
    return "RPErrorInfo-NoImei";
  }
}
