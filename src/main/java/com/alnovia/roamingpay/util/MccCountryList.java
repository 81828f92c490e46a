/*
 * Maps mobile country codes to country names, loading the mappings lazily from the
 * mcc_country_list asset the first time either lookup runs. Each non-empty line must read
 * code_name with exactly one underscore, and other lines are skipped. A shared instance is
 * offered, but the constructor is public, so every separate instance loads its own copy.
 */
package com.alnovia.roamingpay.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alnovia.roamingpay.account.FlymeEnvironment;

public class MccCountryList {

  private boolean loaded;
  private SparseArray<String> countries;
  private static final MccCountryList instance = new MccCountryList();

  public MccCountryList() {
    countries = new SparseArray<String>();
  }

  public static MccCountryList getInstance() {
    return instance;
  }

  private void load() {
    // Set before reading, so a missing or empty asset is not read again on every lookup.
    loaded = true;
    String countryListStr = RoamingPayUtils.readAssetText(
        FlymeEnvironment.getAppContext(), "mcc_country_list");
    if (TextUtils.isEmpty(countryListStr)) {
      return;
    }
    String[] countryList = countryListStr.split("\n");
    if (countryList == null || countryList.length == 0) {
      return;
    }
    String[] country = null;
    for (String str : countryList) {
      if (!TextUtils.isEmpty(str)) {
        country = str.split("_");
        if (country != null && country.length == 2) {
          // A non-numeric code throws NumberFormatException here, which ends the load with the
          // later lines unread.
          countries.put(Integer.valueOf(country[0]), country[1]);
        }
      }
    }
  }

  public String getCountryNameByCode(String mccCode) {
    if (!loaded) {
      load();
    }
    int mcc = 0;
    try {
      // An unparsable code falls back to 0, so the lookup returns whatever is stored under 0, or
      // null.
      mcc = Integer.parseInt(mccCode);
    } catch (NumberFormatException e) {
      //do nothing.
    }
    return getCountryName(mcc);
  }

  public String getCountryName(int mccCode) {
    if (!loaded) {
      load();
    }
    return countries.get(mccCode);
  }

}
