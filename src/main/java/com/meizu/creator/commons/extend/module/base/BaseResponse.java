/*
 * Builds the two-entry maps that modules send back to pages. It tags a payload as success or error
 * and turns any org.json tree inside it into HashMaps and ArrayLists, so the callback gets plain
 * Java values. Both public getters go through response, which runs the payload through plain.
 */
package com.meizu.creator.commons.extend.module.base;

import com.meizu.creator.commons.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * What a creator module hands a page's callback: a map {result, data}, result being
 * Constants.SUCCESS or Constants.ERROR. org.json data becomes plain maps and lists; the map may be
 * added to.
 */
public class BaseResponse {

    public Map<String, Object> getSuccessResponse(Object data) {
        return response(Constants.SUCCESS, data);
    }

    public Map<String, Object> getErrorResponse(Object data) {
        return response(Constants.ERROR, data);
    }

    private static Map<String, Object> response(String result, Object data) {
        Map<String, Object> response = new HashMap<>();
        response.put(Constants.RESULT, result);
        response.put(Constants.DATA, plain(data));
        return response;
    }

    /**
     * Unwraps org.json values recursively. JSONObject.NULL becomes null, each object key and each
     * array slot is converted in turn, and anything else is returned as it is. For example,
     * {"a":[1,null]} becomes a map with a -> [1, null], where the JSON null arrives as
     * JSONObject.NULL and leaves as a real null.
     */
    private static Object plain(Object value) {
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(json.opt(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray json = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < json.length(); i++) {
                list.add(plain(json.opt(i)));
            }
            return list;
        }
        return value;
    }
}
