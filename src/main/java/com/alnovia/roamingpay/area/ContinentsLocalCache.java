/*
 * Keeps the continent and area list that ContinentsList reports in shared preferences and in
 * memory, and stores area icons as PNG files on external storage. Once register adds the instance
 * as a listener, onContinents passes each new list to saveContinents. saveContinents turns every
 * continent into one string and writes them as a string set. getContinents parses that set back
 * once and then serves the in-memory list. The static icon methods are separate from the list
 * cache and locate each file by area name.
 */
package com.alnovia.roamingpay.area;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.ThreadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Cache of continents and their areas, kept in shared preferences, plus area icons on external storage.
 */
public class ContinentsLocalCache extends ContentLoader.EmptyContentListener {

  private static final String TAG = "ContinentsLocalCache";
  private static final String CACHE_CONTINENTS_FILE_NAME = "continents_ch";
  private static final String PREF_KEY_CONTINENTS = "continents";

  private Context context = FlymeEnvironment.getAppContext();
  /**
   * In-memory copy of the list. It is null until getContinents or saveContinents first sets it;
   * after that, getContinents never reads preferences again.
   */
  private List<Continent> continents;

  /**
   * Init and register to ContinentsList as a listener.
   */
  public void register() {
    context = FlymeEnvironment.getAppContext();
    ContinentsList.getInstance().addListener(this);
  }

  // ---------------------------------- Singleton ------------------------------------

  private static volatile ContinentsLocalCache instance;

  /**
   * Double-checked locking; the volatile field keeps other threads from seeing a half-built
   * instance.
   */
  public static ContinentsLocalCache getInstance() {
    if (instance == null) {
      synchronized (ContinentsLocalCache.class) {
        if (instance == null) {
          instance = new ContinentsLocalCache();
        }
      }
    }
    return instance;
  }

  // ---------------------------- Public APIs ---------------------------

  @Override public void onContinents(ContinentsList continentList) {
    saveContinents(continentList.getContinents());
  }

  private SharedPreferences getPreferences() {
    return context.getSharedPreferences(CACHE_CONTINENTS_FILE_NAME, Context.MODE_PRIVATE);
  }

  /**
   * Get continents from cache.
   *
   * @return a list of continents.
   */
  public List<Continent> getContinents() {
    if (context == null) {
      LogUtils.debug(TAG, "not inited...");
      return null;
    }
    if (continents != null) {
      return continents;
    }

    LogUtils.verbose(TAG, "getContinents(), revertContinents...");
    SharedPreferences pref = getPreferences();
    // A missing key gives null, so the result is an empty list, which is then cached as well.
    Set<String> continentSet = pref.getStringSet(PREF_KEY_CONTINENTS, null);

    List<Continent> continentList = new ArrayList<Continent>();
    if (continentSet != null) {
      for (String continentStr : continentSet) {
        // stringToContinent returns null for strings that don't split into exactly three parts;
        // that result is added unchanged.
        Continent continent = stringToContinent(continentStr);
        continentList.add(continent);
      }
    }

    continents = continentList;
    return continentList;
  }

  /**
   * Save continents. Note that this method doesn't check whether data are changed.
   *
   * @param newList list of Continent.
   */
  public void saveContinents(List<Continent> newList) {
    if (DebugHelper.areaIconEnabled) {
      LogUtils.debug(TAG, "updateContinents() ...");
    }
    // Null or empty input leaves both the stored set and the in-memory list as they were.
    if (newList == null || newList.isEmpty()) {
      return;
    }

    SharedPreferences pref = getPreferences();
    // Because this is a HashSet, continents read back later come in the set's order, not
    // newList's, and identical strings collapse into one.
    Set<String> continentSet = new HashSet<String>();
    for (Continent continent : newList) {
      String str = continentToString(continent);
      continentSet.add(str);
    }

    // apply() writes in the background. The in-memory field then refers to the caller's own list
    // object.
    pref.edit().putStringSet(PREF_KEY_CONTINENTS, continentSet).apply();
    continents = newList;
  }

  // ---------------- Continent <---> String ----------------------

  private String continentToString(Continent continent) {
    if (continent == null) {
      LogUtils.debug(TAG, "convertContinentToString() Continent is null.");
      return "";
    }
    int areaCount = continent.getAreaCount();
    StringBuilder sb = new StringBuilder();

    // A continent with no areas becomes an empty string. Example: id 3, name Asia and two areas
    // give "3@__Asia@__a1,a2".
    if (areaCount > 0) {
      sb.append(continent.getId());
      sb.append("@__").append(continent.getName());

      sb.append("@__");
      int j = 0;
      StringBuilder areaSb = new StringBuilder();
      List<RoamingArea> areaList = continent.getAreas();
      if (areaList != null) {
        for (RoamingArea temp : areaList) {
          j++;
          String areaStr = areaToString(temp);
          areaSb.append(areaStr);
          // The comma is left out only after the areaCount-th area, so getAreaCount should match
          // the size of getAreas.
          if (j != areaCount) {
            areaSb.append(",");
          }
        }
      }
      sb.append(areaSb.toString());
    }
    return sb.toString();
  }

  /**
   * Builds "id&name&mccs&iconUrl&remark&flag". For example, id 7, name Japan, MCCs 440 and 441,
   * icon u, no remark and a server icon give "7&Japan&440%441%&u&&1". A null iconUrl is appended
   * as the text null.
   */
  private String areaToString(RoamingArea area) {
    StringBuilder result = new StringBuilder();
    result.append(area.id);
    result.append("&").append(area.name);

    List<String> mccList = area.getMccList();
    result.append("&");
    if (mccList != null && !mccList.isEmpty()) {
      for (String mcc : mccList) {
        result.append(mcc);
        result.append("%");
      }
    } else {
      // An empty MCC list is written as a single space, so the field between the separators is not
      // empty.
      result.append(" ");
    }
    result.append("&").append(area.iconUrl);
    String remark = area.remark == null ? "" : area.remark;
    result.append("&").append(remark);
    String isIconFromServer = area.loadedIconFromServer ? "1" : "0";
    result.append("&").append(isIconFromServer);
    return result.toString();
  }

  private RoamingArea stringToArea(String areaStr) {
    if (TextUtils.isEmpty(areaStr)) {
      return null;
    }
    String[] areaDataArr = null;
    // String.split drops trailing empty pieces but keeps inner ones, so an empty remark between
    // two '&' still takes its position.
    areaDataArr = areaStr.split("&");
    if (areaDataArr.length == 0) {
      return null;
    }

    RoamingArea roamingArea = new RoamingArea();
    // A non-numeric id throws NumberFormatException, which fillAreas catches so it can skip the
    // piece.
    roamingArea.id = Long.parseLong(areaDataArr[0]);
    roamingArea.name = areaDataArr[1];
    String mcc = null;
    // Each later field is read only if present, so strings with fewer fields still parse and leave
    // the missing fields at their defaults.
    if (areaDataArr.length > 2) {
      mcc = areaDataArr[2];
    }
    if (areaDataArr.length > 3) {
      roamingArea.iconUrl = areaDataArr[3];
    }
    if (areaDataArr.length > 4) {
      roamingArea.remark = areaDataArr[4];
    }
    if (areaDataArr.length > 5) {
      String isIconFromServer = areaDataArr[5];
      roamingArea.loadedIconFromServer = "1".equals(isIconFromServer) ? true : false;
    }
    if (TextUtils.isEmpty(mcc)) {
      return roamingArea;
    }
    // "440%441%" splits into 440 and 441 because the trailing empty piece is dropped. Empty and
    // repeated codes are not added.
    String[] mccArr = mcc.split("%");
    if (mccArr == null || mccArr.length <= 0) {
      return roamingArea;
    }
    List<String> mccList = roamingArea.getMccList();
    for (String str : mccArr) {
      if (!TextUtils.isEmpty(str) && !mccList.contains(str)) {
        mccList.add(str);
      }
    }
    return roamingArea;
  }

  // ----------------- area icon -----------------

  public static synchronized void cacheAreaIcon(String name, Bitmap icon) {
    // Callers must be off the main thread because the icon is compressed and written to disk here.
    // The class-level lock is shared with getAreaIcon, so within this process a read waits for a
    // write to finish.
    ThreadUtils.assertNotMainThread();
    if (icon == null) {
      LogUtils.debug(TAG, "cacheAreaIcon() icon is null for area$" + name);
      return;
    }

    String path = getAreaIconPath(name);
    File file = new File(path);
    FileOutputStream out = null;
    try {
      if (!file.getParentFile().exists()) {
        file.getParentFile().mkdirs();
      }
      if (!file.exists()) {
        file.createNewFile();
      }
      // If the file cannot be opened, the failure is logged and out stays null, so every later
      // step is skipped.
      out = new FileOutputStream(file);
    } catch (FileNotFoundException e) {
      LogUtils.warn(TAG, "cacheAreaIcon() Exception" + e.getMessage());
      e.printStackTrace();
    } catch (IOException e) {
      LogUtils.warn(TAG, "cacheAreaIcon() Exception" + e.getMessage());
      e.printStackTrace();
    }

    if (out != null) {
      // to store icon PNG
      icon.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    if (out != null) {
      try {
        out.flush();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    if (out != null) {
      try {
        out.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns null when no file exists; BitmapFactory.decodeFile also returns null if the file
   * cannot be decoded.
   */
  public static synchronized Bitmap getAreaIcon(String name) {
    String path = getAreaIconPath(name);
    File file = new File(path);
    if (file.exists()) {
      Bitmap bitmap = BitmapFactory.decodeFile(path);
      return bitmap;
    }
    return null;
  }

  /**
   * This check does not take the class lock, so it can run while an icon is being written.
   */
  public static boolean hasAreaIcon(String name) {
    String path = getAreaIconPath(name);
    File file = new File(path);
    return file.exists();
  }

  private static String getAreaIconPath(String name) {
    File externalDir = Environment.getExternalStorageDirectory();
    String storagePath = "";
    if (externalDir != null) {
      storagePath = externalDir.getPath();
    }
    String path = "";
    if (!TextUtils.isEmpty(storagePath)) {
      // The area name follows an underscore; for example, Japan gives ".../areaicon/_Japan". When
      // the storage path is empty, the whole path stays empty.
      path = storagePath + "/Android/data/com.alnovia.roamingpay/areaicon/" + "_" + name;
    }

    return path;
  }

  private Continent stringToContinent(String continentStr) {
    if (TextUtils.isEmpty(continentStr)) {
      LogUtils.debug(TAG, "revertContinent() continentStr is empty.");
      return null;
    } else {
      String[] dataArr = continentStr.split("@__");
      // An areas part is needed. For example, "3@__Asia@__" splits into two parts, because the
      // trailing empty piece is dropped, and so gives null.
      if (dataArr.length != 3) {
        LogUtils.debug(TAG, "revertContinent() ContinentStr length isn't 3: " + continentStr);
        return null;
      } else {
        Continent continent = new Continent();
        continent.setId(Integer.parseInt(dataArr[0]));
        continent.setName(dataArr[1]);

        fillAreas(continent, dataArr[2]);
        return continent;
      }
    }
  }

  private void fillAreas(Continent continent, String areasStr) {
    if (TextUtils.isEmpty(areasStr) || continent == null) {
      return;
    }
    // Areas are joined with ","; an area name, remark or icon URL holding a comma splits into
    // broken pieces that stringToArea may fail to parse; such pieces are skipped.
    String[] areaStrArr = areasStr.split(",");
    if (areaStrArr != null) {
      for (String temp : areaStrArr) {
        RoamingArea area;
        try {
          area = stringToArea(temp);
        } catch (NumberFormatException e) {
          LogUtils.debug(TAG, "fillAreas() skip unparsable area: " + temp);
          continue;
        }
        if (area != null) {
          // Each area's timestamp is set from the continent's id.
          area.setTimestamp(continent.getId());
          continent.addArea(area);
        }
      }
    }
  }
}
