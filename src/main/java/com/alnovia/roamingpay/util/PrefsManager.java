/*
 * Hands out cached preference accessors: one default accessor over rp_prefs and one per name for
 * other files. Every read or write fetches the SharedPreferences from the app context again, and
 * writes use apply, so values persist asynchronously. The accessor objects hold no values
 * themselves.
 */
package com.alnovia.roamingpay.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnovia.roamingpay.account.FlymeEnvironment;

import java.util.HashMap;

public class PrefsManager {

  /**
   * Volatile, so that the double-checked creation in getDefault publishes a fully built instance.
   */
  private static volatile DefaultPrefs defaultPrefs;
  private static HashMap<String, BasePrefs> namedPrefs = new HashMap<>();

  public static BasePrefs getDefault() {
    if (defaultPrefs == null) {
      synchronized (DefaultPrefs.class) {
        if (defaultPrefs == null) {
          defaultPrefs = new DefaultPrefs();
        }
      }
    }
    return defaultPrefs;
  }

  /**
   * The first lookup reads the map without locking; creation is synchronized on NamedPrefs.class
   * and re-checks the map, so concurrent callers asking for one name get the same instance.
   */
  public static BasePrefs get(String prefsName) {
    BasePrefs prefs = namedPrefs.get(prefsName);
    if (prefs == null) {
      synchronized (NamedPrefs.class) {
        prefs = namedPrefs.get(prefsName);
        if (prefs == null) {
          prefs = new NamedPrefs(prefsName);
          namedPrefs.put(prefsName, prefs);
        }
      }
    }
    return prefs;
  }

  public static class BasePrefs {

    /**
     * Subclasses override only this method to pick the file, and every getter and setter goes
     * through it; a null result makes getters return the default and setters do nothing.
     */
    protected SharedPreferences createPrefs() {
      return FlymeEnvironment.getAppContext().getSharedPreferences(
          "rp_prefs", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
      SharedPreferences prefs = createPrefs();
      if (prefs != null) {
        return prefs.getInt(key, defValue);
      }
      return defValue;
    }

    public String getString(String key, String defValue) {
      SharedPreferences prefs = createPrefs();
      if (prefs != null) {
        return prefs.getString(key, defValue);
      }
      return defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
      SharedPreferences prefs = createPrefs();
      if (prefs != null) {
        return prefs.getBoolean(key, defValue);
      }
      return defValue;
    }

    public void putInt(String key, int value) {
      SharedPreferences prefs = createPrefs();
      if (prefs != null) {
        prefs.edit().putInt(key, value).apply();
      }
    }

    public void putString(String key, String value) {
      SharedPreferences prefs = createPrefs();
      if (prefs != null) {
        prefs.edit().putString(key, value).apply();
      }
    }

    public void putBoolean(String key, boolean value) {
      SharedPreferences prefs = createPrefs();
      if (prefs != null) {
        prefs.edit().putBoolean(key, value).apply();
      }
    }
  }

  /**
   * Uses the base rp_prefs file unchanged.
   */
  public static class DefaultPrefs extends BasePrefs { }

  public static class NamedPrefs extends BasePrefs {
    String prefsName;

    /**
     * Package-private, so instances come from PrefsManager.get.
     */
    NamedPrefs(String prefsName) {
      this.prefsName = prefsName;
    }

    @Override
    protected SharedPreferences createPrefs() {
      return FlymeEnvironment.getAppContext().getSharedPreferences(
          prefsName, Context.MODE_PRIVATE);
    }
  }
}
