package com.meizu.statsapp.v3;

/**
 * Stand-in for the usage-stats SDK's init options (com.meizu.statsapp.v3.b): whether events are
 * sent at once (b) and whether the SDK logs what it records (a). Nothing is sent here.
 */
public class b {
    boolean realtime;
    boolean debug = true;

    public void b(boolean realtime) {
        this.realtime = realtime;
    }

    public void a(boolean debug) {
        this.debug = debug;
    }
}
