/*
 * Loads a JSON config from a url, keeps it in SharedPreferences with an expiry, and hands its
 * string values to listeners. The constructor starts a background load that uses the stored copy
 * while its deadline has not passed and otherwise calls update, which requests the url, stores the
 * new "value" object and drops disk-cache entries of values that changed. Each load ends in
 * notifyListener, which gives every pending listener its key's value once and then forgets it.
 * Instances are held either as one global, set by init(context, url), or per caller key in a
 * static map, from which an instance removes itself when a requested key has no value.
 */
package com.meizu.creator.commons.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.meizu.creator.commons.extend.model.ModelCallback;
import com.meizu.creator.commons.extend.model.ModelData;
import com.meizu.creator.commons.extend.model.ModelDataManager;
import com.meizu.creator.commons.utils.cache.DiskCacheManager;
import com.meizu.logging.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CheckUpdate {
    private static CheckUpdate mInstance;
    /**
     * Keyed by the key passed to init, not by getCacheKey; removeInstanceMap drops an instance's
     * entries so the next init with that key builds a fresh one.
     */
    private static HashMap<String, CheckUpdate> mInstanceMap = new HashMap<>();
    private final String TAG = "CheckUpdate";
    /**
     * Null until a stored or fetched config is loaded; a network error replaces it with an empty
     * object.
     */
    private JSONObject mConfigData;
    /**
     * Set by the first notify and never reset, so later listeners are answered at once from
     * mConfigData.
     */
    private boolean mIsInit = false;
    private DiskCacheManager mDiskCacheManager;

    /**
     * One listener per key: registering the same key again replaces the earlier listener. The map
     * also serves as the lock for removeInstanceMap.
     */
    private HashMap<String, LoadListener> mListenerMap = new HashMap<String, LoadListener>();

    public static CheckUpdate getInstance() {
        return mInstance;
    }

    public static CheckUpdate getInstance(String cachakey) {
        return mInstanceMap.get(cachakey);
    }

    /**
     * Returns at once; the load runs on an AsyncTask, which Android requires to be started from
     * the main thread.
     */
    public CheckUpdate(final Context context, final String url) {

        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                try {

                    // With a null context nothing is loaded or notified, so pending listeners are
                    // never called.
                    if (context == null) {
                        return null;
                    }
                    mDiskCacheManager = new DiskCacheManager(context.getApplicationContext(), Constants.CACHE_FILE_NAME);
                    boolean firstTime = true;

                    //获取更新列表
                    String cacheKey = getCacheKey(url);
                    String data = (String) SharedPreferencesUtil.getParam(context, cacheKey,"");
                    if (!TextUtils.isEmpty(data)) {
                        mConfigData = (JSONObject) JSON.parse(data);
                        // The deadline is absolute milliseconds; a stored config with no deadline
                        // is used forever. When expired, the old config stays in mConfigData while
                        // the request runs.
                        if (mConfigData.getLong("deadline") != null && mConfigData.getLong("deadline") < System.currentTimeMillis()) {
                            firstTime = true;
                            update(context, url, cacheKey);
                        } else {
                            firstTime = false;
                        }
                    } else {
                        firstTime = true;
                        update(context, url, cacheKey);
                    }

                    // When update was started, its callback does the notifying.
                    if (!firstTime) {
                        notifyListener(mConfigData);
                    }
                    return mConfigData;
                } catch (Exception e) {
                    return null;
                }

            }

        }.execute();

    }

    public void update(final Context context, final String url, final String cacheKey){
        //从网络获取
        new ModelDataManager(context).onRequestJsBundle(url, new ModelCallback() {
            @Override
            public void onFinish(ModelData modelData) {
                try {
                    // A nonzero result keeps the previous config, null on a first run, and
                    // notifies with it.
                    if (modelData.result != 0) {
                        notifyListener(mConfigData);
                    } else {
                        JSONObject jsonObject = (JSONObject) JSONObject.parse(modelData.data.toString());
                        mConfigData = jsonObject.getJSONObject("value");
                        String data = (String) SharedPreferencesUtil.getParam(context, cacheKey,"");

                        //删除旧数据
                        if (!TextUtils.isEmpty(data)) {
                            JSONObject oldConfig = (JSONObject) JSON.parse(data);
                            // An old entry whose key is gone or whose value changed has its
                            // disk-cache entry removed, keyed by the old value without its query:
                            // old "a":"x.js?1" and new "a":"x.js?2" remove "x.js".
                            for (String jsKey : oldConfig.keySet()) {
                                if (mConfigData.getString(jsKey) == null) {
                                    mDiskCacheManager.removeCacheByKey(getCacheKey(oldConfig.getString(jsKey)));
                                } else if (!oldConfig.getString(jsKey).equals(mConfigData.getString(jsKey))) {
                                    mDiskCacheManager.removeCacheByKey(getCacheKey(oldConfig.getString(jsKey)));
                                }
                            }
                        }
                        // expire is in seconds: 3600 gives a deadline 3,600,000 ms ahead; with no
                        // expire the deadline is now, so the next construction fetches again.
                        long deadline = System.currentTimeMillis() + (mConfigData.getLong("expire") != null ? mConfigData.getLong("expire") * 1000L : 0L);
                        mConfigData.put("deadline", deadline);
                        SharedPreferencesUtil.setParamAddCommitRunnable(context, cacheKey, mConfigData.toJSONString());
                        notifyListener(mConfigData);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(int code, String errorMsg) {
                LogUtil.error(TAG, "errorMsg:" + errorMsg);
                // Every listener then gets null, and since that value is empty the instance also
                // leaves mInstanceMap.
                mConfigData = new JSONObject();
                notifyListener(mConfigData);
            }
        });
    }
    //通知请求者
    private void notifyListener(JSONObject configData) {
        mIsInit = true;
        synchronized (mListenerMap) {
            try {
                HashMap<String, LoadListener> listeners = new HashMap<String, LoadListener>(mListenerMap);
                // Each listener is called at most once per notify; the map is cleared first so a
                // listener registered from a callback is kept for the next notify.
                mListenerMap.clear();
                for (String key : listeners.keySet()) {
                    listeners.get(key).onValue((configData != null) ? configData.getString(key) : null);
                    // A missing or empty value takes this instance out of mInstanceMap; the lock
                    // is reentrant, so the nested synchronized block in removeInstanceMap does not
                    // block.
                    if (configData != null && TextUtils.isEmpty(configData.getString(key))) {
                        removeInstanceMap();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void removeInstanceMap() {
        if (mInstanceMap == null) {
            return;
        }
        synchronized (mListenerMap) {
            Iterator<Map.Entry<String, CheckUpdate>> iterator = mInstanceMap.entrySet().iterator();
            while (iterator.hasNext()) {
                // Compares by identity, removing every key that maps to this instance.
                if (iterator.next().getValue() == this) {
                    iterator.remove();
                }
            }
        }
    }

    public String getCacheKey(String url) {
        String cacheKey = url;
        if (url.contains("?")) {
            // Cuts at the first '?': "a/b.js?x=1" becomes "a/b.js"; a url without one is returned
            // unchanged.
            cacheKey = url.substring(0, url.indexOf("?"));
        }
        return cacheKey;
    }

    /**
     * 获取对应表达串
     *
     * @param key      函数
     * @param listener 回调
     */
    public void getString(String key, LoadListener listener) {
        synchronized (mListenerMap) {
            // When already loaded, the listener is answered now and still stays registered, so it
            // is called again on the next notify; a missing key gives null.
            if (mIsInit && mConfigData != null) {//先查本地
                listener.onValue(mConfigData.getString(key));
            }
            mListenerMap.put(key, listener);
        }
    }

    public String getString(String key) {
        // Does not wait for loading; returns null before a config exists.
        return mConfigData != null ? mConfigData.getString(key) : null;
    }

    public static void init(Context context, String url) {
        // Each call replaces the global instance and starts a new load; listeners registered on
        // the earlier instance stay with it.
        mInstance = new CheckUpdate(context, url);
    }

    public static void init(Context context, String cacheKey, String url) {
        // An existing entry is kept, so a later call with the same key and another url starts no
        // load.
        if (mInstanceMap.get(cacheKey) == null) {
            CheckUpdate checkUpdate = new CheckUpdate(context, url);
            mInstanceMap.put(cacheKey, checkUpdate);
        }
    }

    public boolean isInit() {
        return mIsInit && mConfigData != null;
    }

    /**
     * 释放资源
     */
    public void destory() {
        // Only pending listeners are dropped; a running load still finishes and keeps its config.
        if (mListenerMap != null) {
            mListenerMap.clear();
        }
    }

    /**
     * 移除快应用场景下数据缓存
     */
    public void removeListener() {
        // Acts only while a listener is pending under key "main"; it takes the instance out of the
        // map and leaves the listeners in place.
        if (mListenerMap != null && mListenerMap.get("main") != null) {
            removeInstanceMap();
        }
    }

    public interface LoadListener {

        void onValue(String value);
    }
}
