/*
 * Holds a log event's timestamp and string map, and turns them, together with the inherited name
 * and network, into a payload tagged with type "log".
 */
package com.meizu.statsapp.v3.lib.plugin.event;

import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

import java.util.Map;

public class LogEvent extends TrackerEvent {
    private long time;
    private Map<String, String> value;

    protected LogEvent(String name, String network) {
        super(name, network);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setValue(Map<String, String> value) {
        this.value = value;
    }

    @Override
    public TrackerPayload toPayload() {
        TrackerPayload payload = new TrackerPayload();
        payload.add("name", this.name);
        payload.add("network", this.network);
        payload.add("type", "log");
        // The time is boxed as a Long and stays 0 if setTime was never called.
        payload.add("time",Long.valueOf(this.time));
        // The map is passed to the payload even when null or empty, unlike PageEvent, which skips
        // it.
        payload.add("value", this.value);
        return payload;
    }
}
