/*
 * Checks the maps Response builds for page callbacks. Success maps carry a result marker and plain
 * Java data converted from file paths, org.json trees and time values. Error maps carry the error
 * marker and the given reason, and they remain open to extra fields.
 */
package com.meizu.creator.commons.extend.module.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The result maps the creator modules hand to a page's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseTest {

    @Test
    public void successMapsCarryPlainDataForThePage() throws Exception {
        Map<String, Object> picked = Response.getInstance().getMediaResult(Arrays.asList("/a.jpg", "/b.jpg"));
        assertEquals("sucess", picked.get("result"));
        List<?> uris = (List<?>) picked.get("data");
        assertEquals(2, uris.size());
        assertEquals("file:///b.jpg", ((Map<?, ?>) uris.get(1)).get("uri"));

        JSONObject nested = new JSONObject().put("sizes", new JSONArray().put(1).put(JSONObject.NULL))
                .put("name", "front");
        // The JSON object comes back as a Map and its array as a List, with JSONObject.NULL turned
        // into a Java null.
        Map<?, ?> data = (Map<?, ?>) Response.getInstance().getSuccessResponse(nested).get("data");
        assertEquals("front", data.get("name"));
        assertEquals(1, ((List<?>) data.get("sizes")).get(0));
        assertNull(((List<?>) data.get("sizes")).get(1));

        Map<?, ?> time = (Map<?, ?>) Response.getInstance().getTimePicker(9, 5).get("data");
        assertEquals(9, time.get("hour"));
        assertEquals(5, time.get("minute"));
    }

    @Test
    public void errorMapsNameTheErrorAndTakeMoreFields() {
        Map<String, Object> cancelled = Response.getInstance().getErrorResponse("cancel");
        assertEquals("error", cancelled.get("result"));
        assertEquals("cancel", cancelled.get("data"));

        // The returned map accepts new entries, so callers can add fields such as type before
        // handing it on.
        cancelled.put("type", 1);
        assertEquals(1, cancelled.get("type"));
    }
}
