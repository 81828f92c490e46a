package com.meizu.flyme.activeview.utils;

import com.alibaba.fastjson.JSON;

public class JsonParser {
    private static final String LOG_TAG = "activeview.JsonParser";

    /** The bean parsed from json, or null when the text is not valid for it. */
    public static <T> T parseJson(String json, Class<T> tClass) {
        if (json == null) {
            return null;
        }
        try {
            return JSON.parseObject(json, tClass);
        } catch (RuntimeException e) {
            LogUtil.e(LOG_TAG, "parse error: " + e.getMessage());
            return null;
        }
    }
}
