// Stand-in for Weex core (com.taobao.weex): the storage module a page's script keeps its key-value
// data in, kept here in the app's shared preferences. Callbacks get {result, data} with result
// "success" or "failed"; data "undefined" where there is no value.
package com.taobao.weex.appfram.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WXStorageModule extends WXModule {
    private static final String PREFS = "weex_storage";
    private static final String UNDEFINED = "undefined";

    /**
     * Items live in the app's shared preferences in this stub; Weex keeps them through its storage
     * adapter, backed by a SQLite database by default.
     */
    private SharedPreferences prefs() {
        return mWXSDKInstance.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void answer(JSCallback callback, boolean ok, Object data) {
        if (callback != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("result", ok ? "success" : "failed");
            result.put("data", data);
            callback.invoke(result);
        }
    }

    @JSMethod(uiThread = false)
    public void setItem(String key, String value, JSCallback callback) {
        if (key == null || value == null) {
            answer(callback, false, "invalid_param");
            return;
        }
        answer(callback, prefs().edit().putString(key, value).commit(), UNDEFINED);
    }

    @JSMethod(uiThread = false)
    public void getItem(String key, JSCallback callback) {
        String value = key == null ? null : prefs().getString(key, null);
        answer(callback, value != null, value == null ? UNDEFINED : value);
    }

    @JSMethod(uiThread = false)
    public void removeItem(String key, JSCallback callback) {
        answer(callback, key != null && prefs().edit().remove(key).commit(), UNDEFINED);
    }

    @JSMethod(uiThread = false)
    public void length(JSCallback callback) {
        answer(callback, true, prefs().getAll().size());
    }

    @JSMethod(uiThread = false)
    public void getAllKeys(JSCallback callback) {
        answer(callback, true, new ArrayList<>(prefs().getAll().keySet()));
    }
}
