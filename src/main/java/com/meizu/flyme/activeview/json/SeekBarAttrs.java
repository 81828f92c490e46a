package com.meizu.flyme.activeview.json;

/** Image paths, relative to the package, of a seek bar's parts. */
public class SeekBarAttrs {
    /**
     * Paths are returned as stored and are not resolved against any directory.
     */
    public String background;
    public String progressBackground;
    public String thumb;

    public String getBackground() {
        return background;
    }

    public String getProgressBackground() {
        return progressBackground;
    }

    public String getThumb() {
        return thumb;
    }
}
