package com.meizu.flyme.activeview.moveline;

/**
 * In Timeline a play ends in onAnimationStopped or onAnimationEnd, never in both.
 */
public interface AnimationListener {
    void onAnimationStart(Animation animation);

    /** Stopped before its end, by stop(). */
    void onAnimationStopped(Animation animation);

    /** Played to its end, every repeat included. */
    void onAnimationEnd(Animation animation);
}
