package com.meizu.flyme.activeview.json;

/** "shake" (with args.frequency) or "linear" (with args.path: four control values). */
public class Interpolator {
    /**
     * The getters hand back the fields unchanged, null included.
     */
    public String name;
    public Args args;

    public String getName() {
        return name;
    }

    public Args getArgs() {
        return args;
    }
}
