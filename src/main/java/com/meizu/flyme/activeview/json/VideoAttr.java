package com.meizu.flyme.activeview.json;

/** A video element's file (relative to the package) and playback; times in milliseconds. */
public class VideoAttr {
    public String src;
    /**
     * Flags and times are boxed, so a missing one reads as null, distinct from false or 0 ms.
     */
    public Boolean audio;
    public Boolean autoPlay;
    public Boolean loop;
    public Integer startTime;
    public Integer intervalDelay;

    public String getSrc() {
        return src;
    }

    public Boolean getAudio() {
        return audio;
    }

    public Boolean getAutoPlay() {
        return autoPlay;
    }

    public Boolean getLoop() {
        return loop;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public Integer getIntervalDelay() {
        return intervalDelay;
    }
}
