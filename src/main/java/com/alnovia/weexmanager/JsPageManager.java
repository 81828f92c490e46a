/*
 * Keeps an in-memory table of JS pages, each with an id, a version and a URL, and keeps it in step
 * with three sources. The sources are defaults built from baseUrl at class load, entries saved in
 * the "wxjs" SharedPreferences, and a remote version_info file read on a background thread. Every
 * path goes through getOrCreatePage, so each id maps to one shared JsPage object whose fields
 * callers read directly. Changes from setPagePath or refreshVersionInfo are written back by
 * persistPage only when the version or URL differs, and restoreFromPrefs reads those entries back.
 * updateHost swaps the base URL and rebuilds the defaults.
 */
package com.alnovia.weexmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.MediaUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsPageManager {
    /**
     * Public and mutable; every URL built by resolveUrl or resolveCreatorUrl uses the value it has
     * at call time.
     */
    public static String baseUrl = ServerAddress.resolve("https://res.example/resources/mcard/f8/native");

    /**
     * Given a value here so it is set at class load; initPages recomputes it after a host change.
     */
    private static String versionInfoPath = resolveUrl("version_info");

    /**
     * Must stay declared above the page fields: static initializers run in textual order, and
     * getOrCreatePage would otherwise find this map null while building them.
     */
    private static final HashMap<Integer, JsPage> pageCache = new HashMap<Integer, JsPage>();
    /**
     * Ids 14, 1, 7, 3, 2, 5 and 4 start here with no URL and version 0; the static block below
     * then fills in their URLs.
     */
    public static final JsPage authPage = getOrCreatePage(14);
    public static final JsPage appPage = getOrCreatePage(1);
    public static final JsPage historyPage = getOrCreatePage(7);
    public static final JsPage homePage = getOrCreatePage(3);
    public static final JsPage suitDetailPage = getOrCreatePage(2);
    public static final JsPage questionPage = getOrCreatePage(5);
    public static final JsPage personalPage = getOrCreatePage(4);

    static {
        // Runs after all page fields exist, since initPages dereferences each of them.
        initPages();
    }
    /**
     * Points each of the seven built-in pages at its default creator script under baseUrl and
     * resets its version to 0, e.g. appPage becomes baseUrl + "/app.creator.js". Anything restored
     * earlier is overwritten, so restoreFromPrefs has effect only when called after the last
     * initPages.
     */
    public static void initPages() {
        authPage.update(resolveCreatorUrl("name-authentication2"), 0);
        appPage.update(resolveCreatorUrl("app"), 0);
        homePage.update(resolveCreatorUrl("homesoftsim"), 0);
        suitDetailPage.update(resolveCreatorUrl("suitdetials"), 0);
        questionPage.update(resolveCreatorUrl("commonquestion"), 0);
        personalPage.update(resolveCreatorUrl("personalcenter"), 0);
        historyPage.update(resolveCreatorUrl("historyorders"), 0);

        versionInfoPath = resolveUrl("version_info");
    }

    /**
     * The marker "not-implemented" maps to null. Null and empty names come back unchanged. Any
     * other name becomes baseUrl + "/" + name, e.g. "version_info" gives baseUrl +
     * "/version_info".
     */
    public static String resolveUrl(String fileName) {
        if (TextUtils.equals("not-implemented", fileName)) {
            return null;
        }
        if (!TextUtils.isEmpty(fileName)) {
            return baseUrl + "/" + fileName;
        }
        return fileName;
    }

    /**
     * Same as resolveUrl but makes the result end in ".creator.js": "app" gives baseUrl +
     * "/app.creator.js", and "app.creator.js" is not suffixed twice.
     */
    public static String resolveCreatorUrl(String fileName) {
        if (TextUtils.equals("not-implemented", fileName)) {
            return null;
        }
        if (!TextUtils.isEmpty(fileName)) {
            if (fileName.endsWith(".creator.js")) {
                return baseUrl + "/" + fileName;
            } else {
                return baseUrl + "/" + fileName + ".creator.js";
            }
        }
        return fileName;
    }

    /**
     * All page entries live in the private preferences file "wxjs", keyed by JsPage.getStorageKey.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("wxjs", Context.MODE_PRIVATE);
    }

    /**
     * Loads every saved entry back into the page table. A key that parsePageId cannot read yields
     * id -1, and getOrCreatePage then creates or reuses a page for -1 rather than skipping it.
     * Values are cast to String, matching what persistPage writes.
     */
    public static void restoreFromPrefs(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        if (prefs != null) {
            Map<String, ?> keys = prefs.getAll();
            if (keys != null) {
                Iterator<? extends Map.Entry<String, ?>> iterator = keys.entrySet().iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        Map.Entry<String, ?> entry = iterator.next();
                        if (entry != null) {
                            String key = (String)entry.getKey();
                            int pageId = JsPage.parsePageId(key);
                            JsPage page = JsPageManager.getOrCreatePage(pageId);
                            if (page != null) {
                                String value = (String)entry.getValue();
                                parseStoredValue(page, value);
                            }
                        }
                    }
                }
            }
        }
    }

    // Stored value format: pageId@__version@__url
    private static void parseStoredValue(JsPage page, String value) {
        // The first field is ignored because the page is already chosen from the key. Example:
        // "7@__3@__u" sets version 3 and url u, while "7@__x" changes neither. A URL that itself
        // contains "@__" is cut at that point.
        if (page == null || value == null) {
            return;
        }
        if (!TextUtils.isEmpty(value)) {
            String[] values = value.split("@__");
            if (values != null && values.length > 0) {
                if (values.length > 1) {
                    try {
                        page.version = Integer.parseInt(values[1]);
                    } catch (NumberFormatException e) {

                    } catch (NullPointerException e) {

                    }
                }
                if (values.length > 2) {
                    String url = values[2];
                    if (!TextUtils.isEmpty(url)) {
                        page.url = url;
                    }
                }
            }
        }
    }

    /**
     * Page id 1 is appPage.
     */
    public static String getAppPath() {
        return getPagePath(1);
    }

    /**
     * An unknown id gets a fresh empty page, so the result is null rather than an exception when
     * no URL was ever set.
     */
    public static String getPagePath(int pageId) {
        return getOrCreatePage(pageId).url;
    }

    /**
     * Unlike refreshVersionInfo, the path goes through resolveUrl, so no ".creator.js" suffix is
     * added. An empty path keeps the current URL but still sets the version, and nothing is saved
     * unless the version or URL actually changed.
     */
    public static void setPagePath(int pageId, String path, int version) {
        JsPage page = getOrCreatePage(pageId);
        int oldVersion = page.version;
        String oldUrl = page.url;
        page.update(resolveUrl(path), version);
        if (oldVersion != page.version || !TextUtils.equals(oldUrl, page.url)) {
            persistPage(page, oldVersion);
            LogUtils.debug("WXJsProvider", "setJsPath() " + page);
        }
    }



    /**
     * Writes "id@__version@__url" under the key "JsPage@id", the format parseStoredValue reads.
     * apply() updates the preferences in memory at once and writes to disk asynchronously.
     * JsPageCache is told only when the version changed and a URL exists, so a URL-only change is
     * saved without that notification.
     */
    private static void persistPage(JsPage page, int oldVersion) {
        Context ctx = FlymeEnvironment.getAppContext();
        int versionId = page.pageId;
        int version = page.version;
        String path = page.url;

        getPrefs(ctx).edit()
                .putString(page.getStorageKey(), versionId + "@__" + version + "@__"  + path)
                .apply();

        if (oldVersion != page.version && !TextUtils.isEmpty(page.url)) {
            JsPageCache.onPageUpdated(page.url, ctx);
        }
    }

    /**
     * Does nothing when RoamingPayUtils.isSoftSimNetworkReady() returns false. Otherwise it reads
     * versionInfoPath on a new thread and returns at once.
     */
    public static void refreshVersionInfo(Context ctx) {
        if (!RoamingPayUtils.isSoftSimNetworkReady()) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                String result = MediaUtils.readTextFile(versionInfoPath);
                if (result != null && result.length() > 0) {
                    String[] infoStrings = result.split("\n");
                    if (infoStrings != null) {
                        for (String s : infoStrings) {
                            // Only lines like "JsPage@3=5,homesoftsim" are used: the key picks the
                            // page, the first comma field is the version, and the optional second
                            // is a name passed through resolveCreatorUrl. That example sets page 3
                            // to version 5 with URL baseUrl + "/homesoftsim.creator.js".
                            if (s != null && s.startsWith("JsPage")) {
                                String[] strings = s.split("=");
                                if (strings.length > 1) {
                                    String key = strings[0];
                                    // Text after a second "=" is dropped, since only strings[1] is
                                    // read.
                                    String value = strings[1];
                                    JsPage page = getOrCreatePage(JsPage.parsePageId(key));
                                    int oldVersion = page.version;
                                    String oldUrl = page.url;
                                    // Starting from the current values lets a line without a path
                                    // keep the existing URL.
                                    int version = page.version;
                                    String url = page.url;
                                    if (value != null) {
                                        String[] parts = value.split(",");
                                        if (parts != null) {
                                            if (parts.length > 0) {
                                                // A non-numeric version skips this line; the
                                                // remaining lines are still processed.
                                                try {
                                                    version = Integer.parseInt(parts[0]);
                                                } catch (NumberFormatException e) {
                                                    continue;
                                                }
                                            }
                                            if (parts.length > 1) {
                                                String path = parts[1];
                                                if (!TextUtils.isEmpty(path)) {
                                                    url = resolveCreatorUrl(path);
                                                }
                                            }
                                        }
                                    }
                                    // Saved and logged only when something changed, so rereading
                                    // an unchanged file writes nothing.
                                    page.update(url, version);
                                    if (page.version != oldVersion || !TextUtils.equals(oldUrl, page.url)) {
                                        persistPage(page, oldVersion);
                                        LogUtils.debug("WXJsProvider", "checkVersionInfo() " + page.getStorageKey() +", version " + oldVersion + " -> " + version + ", url " + oldUrl + " -> " + page.url);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Adds a page per id on first use, under the class lock, since the background thread in
     * refreshVersionInfo also calls this. It never returns null, and any int, including -1,
     * becomes a key.
     */
    private static JsPage getOrCreatePage(int pageId) {
        synchronized (JsPageManager.class) {
            JsPage p = pageCache.get(pageId);
            if (p == null) {
                p = new JsPage(pageId);
                pageCache.put(pageId, p);
            }
            return p;
        }
    }

    public static void updateHost(String host) {
        LogUtils.debug("WXJsProvider", "updateHost() " + host);
        baseUrl = host + "/native";
        initPages();
    }

    /**
     * Mutable record shared by every caller holding the same id; pageId, version and url are
     * public fields read directly, e.g. by getPagePath.
     */
    public static class JsPage {
        public int pageId;
        public int version;
        public String url;

        private JsPage(int pageId) {
            this.pageId = pageId;
        }

        /**
         * An empty or null url keeps the previous one, but version is always replaced, which is
         * how initPages resets versions to 0.
         */
        private void update(String url, int version) {
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }
            this.version = version;
        }

        /**
         * Preference key for this page, e.g. "JsPage@7", which parsePageId turns back into 7.
         */
        private String getStorageKey() {
            return "JsPage@" + pageId;
        }

        /**
         * The page id from a key like "JsPage@7" (7), or -1 when there is not exactly one "@" or
         * the suffix is not a number.
         */
        private static int parsePageId(String key) {
            if (key != null) {
                String[] args = key.split("@");
                if (args != null && args.length == 2) {
                    try {
                        return Integer.parseInt(args[1]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
            }
            return -1;
        }

        @Override
        public String toString() {
            return "JsPage[ " + pageId + ", " + version + ", " + url + "]";
        }
    }
}
