/*
 * Base for tracked events: it fixes a name and a network string at construction and leaves each
 * subclass to build its own payload.
 */
package com.meizu.statsapp.v3.lib.plugin.event;

import com.meizu.statsapp.v3.lib.plugin.payload.TrackerPayload;
import com.meizu.statsapp.v3.lib.plugin.util.Preconditions;

public abstract class TrackerEvent {
    protected final String name;
    protected final String network;

    protected TrackerEvent(String name, String network) {
        Preconditions.requireNonNull(name);
        Preconditions.requireNonNull(network);
        this.name = name;
        this.network = network;
    }

    /**
     * Each subclass adds its own type tag and fields.
     */
    public abstract TrackerPayload toPayload();
}
