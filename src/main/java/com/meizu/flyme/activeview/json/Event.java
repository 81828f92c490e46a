package com.meizu.flyme.activeview.json;

/**
 * An element's event: "type" (click), and the "action" it runs (startActivity, startService,
 * sendBroadcast, sendLocalBroadcast) on an intent "uri".
 */
public class Event {
    /**
     * Any of these may be null; the getters return the fields as they are.
     */
    public String type;
    public String action;
    public String uri;

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String getUri() {
        return uri;
    }
}
