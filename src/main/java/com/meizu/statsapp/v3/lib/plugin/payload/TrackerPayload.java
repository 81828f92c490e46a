package com.meizu.statsapp.v3.lib.plugin.payload;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of one event as they are sent, in the order they were added.
 */
public class TrackerPayload {
    /**
     * LinkedHashMap keeps insertion order; adding a key again replaces its value without moving
     * it.
     */
    private final Map<String, Object> map = new LinkedHashMap<>();

    public void add(String key, Object value) {
        map.put(key, value);
    }

    /** The payload as a JSON object; fields without a value are null. */
    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }
}
