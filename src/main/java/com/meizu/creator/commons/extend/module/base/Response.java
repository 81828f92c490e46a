/*
 * Builds success responses for module calls through a shared singleton. Each method packs its
 * arguments into a JSONObject or JSONArray under fixed key constants and hands it to the inherited
 * getSuccessResponse, whose map is returned. JSON errors become RuntimeExceptions, except in the
 * list and date variants, which skip or log them and still return a success response.
 */
package com.meizu.creator.commons.extend.module.base;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Response extends BaseResponse {
    public static final String RESULT_URI = "uri";
    public static final String RESULT_NET_TYPE = "net_type";
    public static final String RESULT_NET_CONNECT_STATUS = "net_connect_status";
    public static final String RESULT_LAUNCHER_APPID = "launcher_appid";
    public static final String RESULT_PICK_YEAR = "year";
    public static final String RESULT_PICK_MONTH = "month";
    public static final String RESULT_PICK_DAY = "day";
    public static final String RESULT_PICK_HOUR = "hour";
    public static final String RESULT_PICK_MINUTE = "minute";
    /**
     * Created on the first getInstance call; that method is synchronized so concurrent first calls
     * still share one instance.
     */
    private static Response INSTANCE;

    public static synchronized Response getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new Response();
        }
        return INSTANCE;
    }

    public Map<String, Object> getMediaResult(String mediaItem) {
        JSONObject result = new JSONObject();
        try {
            result.put(RESULT_URI, "file://" + mediaItem);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return getSuccessResponse(result);
    }

    public Map<String, Object> getMediaResult(List<String> mediaItems) {
        JSONArray result = new JSONArray();
        // Each path becomes its own object in the array, in list order; an empty list gives an
        // empty array.
        for (String mediaItem : mediaItems) {
            JSONObject jobj = new JSONObject();
            // A failing item is skipped silently, so the array can end up shorter than the list.
            try {
                jobj.put(RESULT_URI, "file://" + mediaItem);
                result.put(jobj);
            } catch (JSONException e) {
                //ignored
            }
        }
        return getSuccessResponse(result);
    }

    public Map<String, Object> getNetType(int type) {
        JSONObject result = new JSONObject();
        try {
            result.put(RESULT_NET_TYPE, type);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return getSuccessResponse(result);
    }

    public Map<String, Object> getConnectStatus(boolean status) {
        JSONObject result = new JSONObject();
        try {
            result.put(RESULT_NET_CONNECT_STATUS, status);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return getSuccessResponse(result);
    }

    public Map<String, Object> getLauncherAppId(String appid) {
        JSONObject result = new JSONObject();
        try {
            result.put(RESULT_LAUNCHER_APPID, appid);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return getSuccessResponse(result);
    }

    public Map<String, Object> getDatePicker(String year, String month, String day) {
        JSONObject result = new JSONObject();
        // Values are stored as strings, unlike getTimePicker, which stores integers.
        try {
            result.put(RESULT_PICK_YEAR, year);
            result.put(RESULT_PICK_MONTH, month);
            result.put(RESULT_PICK_DAY, day);
        } catch (JSONException e) {
        	// Errors are only logged, so the response still reports success with whatever fields
        	// were set before the failure.
        	e.printStackTrace();
        } catch (Exception e){
    		e.printStackTrace();
    	}
        return getSuccessResponse(result);
    }
    
    public Map<String, Object> getTimePicker(int hour, int minute) {
        JSONObject result = new JSONObject();
        try {
            // The casts change nothing, as hour and minute are already int.
            result.put(RESULT_PICK_HOUR, (int)hour);
            result.put(RESULT_PICK_MINUTE, (int)minute);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return getSuccessResponse(result);
    }

}
