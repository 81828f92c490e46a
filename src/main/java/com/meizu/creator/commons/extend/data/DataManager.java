/*
 * Holds shared app data behind a lazily created singleton: a map of one-shot temporary values, the
 * manifest text, a list of allowed bundle keys and a list of hosts. When no manifest has been set,
 * it is read from the "creator" disk cache entry for the bundle URL and extracted as manifest.js
 * from those zip bytes. The key and host checks let everything through until their list has been
 * set. The setters ignore null, so a list that has been set cannot be cleared through them.
 */
package com.meizu.creator.commons.extend.data;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.creator.commons.utils.FileUtil;
import com.meizu.creator.commons.utils.cache.DiskCacheManager;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager {
    private static final String TAG = "DataManager";
    /**
     * Created on the first getInstance call. The second null check inside the lock keeps racing
     * callers from creating two instances.
     */
    private static DataManager INSTANCE = null;
    private String mManifest;
    /**
     * Entries are removed as they are read, so each stored value can be retrieved once.
     */
    private Map<String, Object> tempMap = new HashMap<>();
    private List<String> mJsBundleKeyList;
    private List<String> mSmList;

    public static DataManager getInstance(){
        if(INSTANCE == null){
            synchronized (DataManager.class){
                if(INSTANCE == null) {
                    INSTANCE = new DataManager();
                }
            }
        }

        return INSTANCE;
    }

    public void saveTemporaryData(String key, Object object){
        tempMap.put(key, object);
    }

    /**
     * Returns null for a missing key, and also for a key that was stored with a null value.
     */
    public Object retrieve(String key){
        Object object = tempMap.get(key);
        tempMap.remove(key);

        return object;
    }

    /**
     * 设置新的 Manifest.js 信息
     * @param mainiFest
     */
    public void setMainiFest(String mainiFest) {
        mManifest = mainiFest;
    }

    /**
     * 获取当前 Manifest.js 信息
     * @return
     */
    public String getMainiFest(Context context, String bundleUrl) {
        // isEmpty covers both null and "". If the cache has no bytes, mManifest stays empty and
        // the next call tries the cache again.
        if (TextUtils.isEmpty(mManifest)) {
            DiskCacheManager cacheManager = new DiskCacheManager(context.getApplicationContext(), "creator");
            byte[] data = cacheManager.getBytes(bundleUrl);
            if (data != null) {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
                // The parsed text is kept, so later calls skip the disk and zip work while it is
                // non-empty.
                mManifest = FileUtil.parseZIP(byteArrayInputStream, "manifest.js");
            }
        }
        return mManifest;
    }

    /**
     * 设置 可用js bundle key 信息
     * @param jsKeyList
     */
    public void setJsBundleKeyList(List<String> jsKeyList) {
        // A null argument keeps the previous list.
        if (jsKeyList != null) {
            mJsBundleKeyList = jsKeyList;
        }
    }

    /**
     * 判断是否存在该js bundle key
     * 如鱼凡平台key为空，也可以显示
     * @param key
     * @return
     */
    public Boolean isExistByJsBundleKey(String key) {
        // Without a list there is no restriction, so any key returns true.
        if (mJsBundleKeyList != null) {
            return mJsBundleKeyList.contains(key);
        }
        return true;
    };

    /**
     * 设置 SafetyMonitorHosts 信息
     * @param smList
     */
    public void setSmList(List<String> smList) {
        if (smList != null) {
            mSmList = smList;
        }
    }

    /**
     * 判断URL是否为vip域名
     * @param url
     * @return
     */
    public Boolean isSafetyByUrl(String url) {
        // Hosts are compared by isHostMatched against each entry. For example, the URL host
        // "a.b.c" passes with the entry "b.c" or ".b.c".
        if (mSmList != null) {
            try {
                URL urlRead = new URL(url);
                String host = urlRead.getHost();
                for (String smHost : mSmList) { //检查是否在安全域名内
                    if (isHostMatched(host, smHost)) {
                        return true;
                    }
                }
            } catch (MalformedURLException e) {
                // A malformed URL falls through to false.
                e.printStackTrace();
            }
            return false;
        }
        // No host list set: every URL is accepted.
        return true;
    }

    /**
     * Compares case-insensitively, and trims only the list entry. With a leading dot, ".b.c"
     * matches "b.c" itself and any host ending in ".b.c". Without one, "b.c" matches "b.c" and
     * "a.b.c" but not "ab.c", because a dot must come before the suffix. An empty host or entry
     * never matches.
     */
    private static boolean isHostMatched(String host, String smHost) {
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(smHost)) {
            return false;
        }
        String h = host.toLowerCase(java.util.Locale.US);
        String s = smHost.trim().toLowerCase(java.util.Locale.US);
        if (s.startsWith(".")) {
            return h.endsWith(s) || h.equals(s.substring(1));
        }
        return h.equals(s) || h.endsWith("." + s);
    }

    public void destroy(){

    }
}
