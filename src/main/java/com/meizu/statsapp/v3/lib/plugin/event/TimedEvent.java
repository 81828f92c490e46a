package com.meizu.statsapp.v3.lib.plugin.event;

import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

import java.util.Map;

/**
 * An action event of the app, stamped with the time it happened.
 */
public class TimedEvent extends TrackerEvent {
    private long time;
    private String launch;
    private String terminate;
    private Map<String, String> value;

    protected TimedEvent(String name, String network) {
        super(name, network);
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setLaunch(String launch) {
        this.launch = launch;
    }

    public void setTerminate(String terminate) {
        this.terminate = terminate;
    }

    public void setValue(Map<String, String> value) {
        this.value = value;
    }

    @Override
    public TrackerPayload toPayload() {
        TrackerPayload payload = new TrackerPayload();
        payload.add("name", this.name);
        payload.add("network", this.network);
        payload.add("type", "action");
        payload.add("time", Long.valueOf(this.time));
        payload.add("launch", this.launch);
        payload.add("terminate", this.terminate);
        payload.add("value", this.value);
        return payload;
    }
}
