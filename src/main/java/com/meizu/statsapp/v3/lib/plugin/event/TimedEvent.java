package com.meizu.statsapp.v3.lib.plugin.event;

import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;

/**
 * An action event of the app: a page event's fields, stamped with the time it happened.
 */
public class TimedEvent extends PageEvent {
    /**
     * Zero until setTime is called, and then sent as zero.
     */
    private long time;

    protected TimedEvent(String name, String network) {
        super(name, network);
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public TrackerPayload toPayload() {
        TrackerPayload payload = super.toPayload();
        // If the page event already set type, this value replaces it but keeps the earlier place
        // in the order.
        payload.add("type", "action");
        payload.add("time", Long.valueOf(this.time));
        return payload;
    }
}
