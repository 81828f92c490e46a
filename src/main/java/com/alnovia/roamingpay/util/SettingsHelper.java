/*
 * Reads and writes Android Global and Secure system settings. Reads are synchronous pass-throughs,
 * but every write goes through putValue, which starts a new thread per call. Writes therefore
 * return at once, may land out of order and may not be visible to a read right after. A
 * SecurityException from a write is logged and dropped, so callers get no failure signal.
 */
package com.alnovia.roamingpay.util;

import android.content.ContentResolver;
import android.provider.Settings;

public class SettingsHelper {

  // Type codes: 1-3 write Settings.Global, 11-13 write Settings.Secure.
  private static void putValue(final int type, final ContentResolver resolver,
      final String key, final Object value) {
    // The value must match the type code's cast, e.g. code 13 needs a Long; a mismatch throws
    // ClassCastException inside the thread, outside the SecurityException catch. An unknown code
    // writes nothing.
    final Thread thread = new Thread() {
      @Override
      public void run() {
        try {
          switch (type) {
          case 1:
            Settings.Global.putInt(resolver, key, (Integer) value);
            break;

          case 3:
            Settings.Global.putLong(resolver, key, (Long) value);
            break;

          case 2:
            Settings.Global.putString(resolver, key, (String) value);
            break;

          case 12:
            Settings.Secure.putInt(resolver, key, (Integer) value);
            break;

          case 13:
            Settings.Secure.putLong(resolver, key, (Long) value);
            break;

          case 11:
            Settings.Secure.putString(resolver, key, (String) value);
            break;
          }

        } catch (SecurityException e) {
          Logger.debug("MySettings", "exception at putValue"
              + ", error: " + e.getMessage());
        }
      }
    };
    thread.start();
  }

  public static class GlobalSettings {
    public static void putInt(ContentResolver resolver, String key, int value) {
      SettingsHelper.putValue(1,
          resolver, key, Integer.valueOf(value));
    }

    public static void putString(ContentResolver resolver,
        String key, String value) {
      SettingsHelper.putValue(2,
          resolver, key, value);
    }

    /**
     * Returns defValue when the key is missing or not an integer.
     */
    public static int getInt(ContentResolver resolver,
        String key, int defValue) {
      return Settings.Global.getInt(resolver, key, defValue);
    }

    public static String getString(ContentResolver resolver, String key) {
      return Settings.Global.getString(resolver, key);
    }
  }

  public static class SecureSettings {
    public static void putInt(ContentResolver resolver, String key, int value) {
      SettingsHelper.putValue(12,
          resolver, key, Integer.valueOf(value));
    }

    public static void putLong(ContentResolver resolver, String key, long value) {
        SettingsHelper.putValue(13,
          resolver, key, Long.valueOf(value));
    }

    public static void putString(ContentResolver resolver, String key, String value) {
      SettingsHelper.putValue(11,
          resolver, key, value);
    }

    public static int getInt(ContentResolver resolver,
        String key, int defValue) {
      return Settings.Secure.getInt(resolver, key, defValue);
    }

    public static long getLong(ContentResolver resolver,
      String key, long defValue) {
      return Settings.Secure.getLong(resolver, key, defValue);
    }

    /**
     * Returns null when the key has no value.
     */
    public static String getString(ContentResolver resolver, String key) {
      return Settings.Secure.getString(resolver, key);
    }
  }

}
