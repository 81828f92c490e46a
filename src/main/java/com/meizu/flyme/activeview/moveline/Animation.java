package com.meizu.flyme.activeview.moveline;

/** Something that plays over time and tells an AnimationListener of its start, stop and end. */
public abstract class Animation {
    /**
     * Subclasses report their start, stop and end here. The listener is null until one is set.
     */
    protected AnimationListener mAnimationListener;

    public void setAnimationListener(AnimationListener listener) {
        mAnimationListener = listener;
    }

    public abstract void play();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract boolean isRunning();

    public abstract boolean isPaused();
}
