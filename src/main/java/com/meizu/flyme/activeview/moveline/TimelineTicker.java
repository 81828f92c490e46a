package com.meizu.flyme.activeview.moveline;

import android.animation.ValueAnimator;

/** The frame clock every Timeline runs on: Android's animation frames. */
public class TimelineTicker {

    /** Asks for frames at this interval (milliseconds) where the platform honours it. */
    public static void setFrameDelay(long frameDelay) {
        // The ValueAnimator frame delay is static, so this affects every animator in the process,
        // not only Timelines.
        ValueAnimator.setFrameDelay(frameDelay);
    }
}
