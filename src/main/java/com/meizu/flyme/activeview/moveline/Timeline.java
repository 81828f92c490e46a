package com.meizu.flyme.activeview.moveline;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.meizu.flyme.activeview.moveline.item.FrameStyle;
import com.meizu.flyme.activeview.moveline.item.PropertyValueType;
import com.meizu.flyme.activeview.moveline.item.ViewTweenItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tweens placed on one time line: each takes its item's properties from the values they have when
 * it begins to those of its FrameStyle, starting at its own time. One ValueAnimator drives the
 * line; the line may wait before it starts, repeat (restarting or reversing, with a pause between
 * repeats), be reversed, paused, or set to a time. Stopping it leaves every tween at its end.
 */
public class Timeline extends Animation {
    /**
     * These are the same values as ValueAnimator's, so either set of constants works in
     * setRepeatMode.
     */
    public static final int REPEAT_MODE_RESTART = ValueAnimator.RESTART;
    public static final int REPEAT_MODE_REVERSE = ValueAnimator.REVERSE;

    private final List<Tween> mTweens = new ArrayList<>();
    private long mDelayTime;
    private int mRepeatCount;
    private int mRepeatMode = REPEAT_MODE_RESTART;
    /**
     * This is in seconds, unlike the other times here, which are in milliseconds.
     */
    private float mRepeatDelay;
    private ValueAnimator mAnimator;
    /**
     * Set by a cancel, so the end callback that follows the cancel is not reported as
     * onAnimationEnd.
     */
    private boolean mCancelled;

    private static class Tween {
        ViewTweenItem item;
        FrameStyle style;
        TimeInterpolator interpolator;
        long start;
        long duration;
        int repeatCount;
        long repeatDelay;
        Map<String, Object> startValues;

        long span() {
            // Time from the tween's start to the end of its last repeat. Example: duration 300,
            // repeatCount 2 and repeatDelay 100 give 300*3 + 100*2 = 1100.
            return duration * (repeatCount + 1) + repeatDelay * repeatCount;
        }

        float progress(long time) {
            long local = time - start;
            // Past the span, or with no duration, the tween sits at its end.
            if (local >= span() || duration <= 0) {
                return 1;
            }
            // Position within the current repeat. During a repeat delay, within exceeds duration
            // and the min holds it at 1. With the numbers above, local 350 gives 1, and local 450
            // gives 50/300.
            long within = local % (duration + repeatDelay);
            return Math.min(1f, within / (float) duration);
        }

        void apply(float progress) {
            // Start values are captured on the first apply. A tween therefore begins from wherever
            // earlier tweens left the item, and it keeps those values for later seeks.
            if (startValues == null) {
                startValues = new HashMap<>();
                for (String key : style.getUpdateProperties()) {
                    startValues.put(key, item.getPropertyValue(key));
                }
            }
            float fraction = interpolator == null ? progress : interpolator.getInterpolation(progress);
            for (String key : style.getUpdateProperties()) {
                Object end = style.getPropertyValue(key);
                // A property the item cannot read (null) jumps straight to its end value.
                Object begin = startValues.get(key) == null ? end : startValues.get(key);
                PropertyValueType type = style.getPropertyValueType(key);
                if (type == PropertyValueType.FLOAT) {
                    float from = ((Number) begin).floatValue();
                    item.updateProperty(key, from + (((Number) end).floatValue() - from) * fraction, fraction);
                } else if (type == PropertyValueType.PATH) {
                    // A path is followed by progress alone; its start value is not used.
                    item.updateProperty(key, end, fraction);
                } else {
                    item.updateProperty(key, new Object[]{begin, end}, fraction);
                }
            }
        }
    }

    public Timeline to(ViewTweenItem item, long duration, FrameStyle frameStyle, long startTime, int repeatCount) {
        // No interpolator, so progress is linear, and no repeat delay.
        return to(item, duration, frameStyle, null, startTime, repeatCount, 0);
    }

    /**
     * Adds a tween of item to frameStyle lasting duration ms from startTime ms on this line,
     * repeated repeatCount more times with repeatDelay ms between repeats.
     */
    public Timeline to(ViewTweenItem item, long duration, FrameStyle frameStyle, TimeInterpolator interpolator,
                       long startTime, int repeatCount, int repeatDelay) {
        Tween tween = new Tween();
        tween.item = item;
        tween.style = frameStyle;
        tween.interpolator = interpolator;
        tween.start = startTime;
        tween.duration = duration;
        tween.repeatCount = repeatCount;
        tween.repeatDelay = repeatDelay;
        // Tweens are kept sorted by start time. A tween with an equal start goes after those
        // already added, so tweens sharing a start apply in the order they were added.
        int index = mTweens.size();
        while (index > 0 && mTweens.get(index - 1).start > startTime) {
            index--;
        }
        mTweens.add(index, tween);
        return this;
    }

    /** The wait before the line starts, in ms. */
    public void setDelayTime(long delayTime) {
        mDelayTime = delayTime;
    }

    /** Repeats after the first play; -1 repeats for ever. */
    public void setRepeatCount(int repeatCount) {
        mRepeatCount = repeatCount;
    }

    /** REPEAT_MODE_REVERSE plays every other repeat backwards; any other value restarts. */
    public void setRepeatMode(int repeatMode) {
        mRepeatMode = repeatMode;
    }

    /** The pause between repeats, in seconds. */
    public void setRepeatDelay(float repeatDelay) {
        mRepeatDelay = repeatDelay;
    }

    /** The length of one play of the line in ms, its start delay and repeats left out. */
    public int getDuration() {
        // Example: one tween at 0 lasting 500 and one at 400 lasting 300 give 700.
        long duration = 0;
        for (Tween tween : mTweens) {
            duration = Math.max(duration, tween.start + tween.span());
        }
        return (int) duration;
    }

    private void seek(long time) {
        // Tweens starting after time are first rewound to 0 in reverse start order. The earliest
        // of them writes last, so a shared property returns to the value it had before them all.
        // Tweens that never ran have no start values and are skipped.
        for (int i = mTweens.size() - 1; i >= 0; i--) {
            Tween tween = mTweens.get(i);
            if (time < tween.start && tween.startValues != null) {
                tween.apply(0);
            }
        }
        // Started tweens are then applied in start order, so on a shared property the
        // latest-started one wins.
        for (Tween tween : mTweens) {
            if (time >= tween.start) {
                tween.apply(tween.progress(time));
            }
        }
    }

    private ValueAnimator createAnimator() {
        // The old animator is detached before it is cancelled, so its cancel and end never reach
        // the listener.
        if (mAnimator != null) {
            mAnimator.removeAllListeners();
            mAnimator.removeAllUpdateListeners();
            mAnimator.cancel();
        }
        final int duration = getDuration();
        // One cycle is one play plus the repeat pause, converted from seconds to ms. Without
        // repeats the pause is left out. Example: 700 ms and 0.5 s give 1200.
        long cycle = duration + (mRepeatCount != 0 ? (long) (mRepeatDelay * 1000) : 0);
        // The animated value equals elapsed ms, because the range matches the duration and the
        // interpolator is linear.
        mAnimator = ValueAnimator.ofFloat(0, cycle);
        mAnimator.setDuration(cycle);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setStartDelay(mDelayTime);
        mAnimator.setRepeatCount(mRepeatCount);
        mAnimator.setRepeatMode(mRepeatMode == REPEAT_MODE_REVERSE ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Clamping holds the last frame through the repeat pause. In reverse mode that
                // pause comes at the start of a backward cycle.
                seek(Math.min(duration, (long) (float) (Float) animation.getAnimatedValue()));
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared on each start, so a cancel from an earlier play does not hide this
                // play's end.
                mCancelled = false;
                if (mAnimationListener != null) {
                    mAnimationListener.onAnimationStart(Timeline.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled && mAnimationListener != null) {
                    mAnimationListener.onAnimationEnd(Timeline.this);
                }
            }
        });
        return mAnimator;
    }

    /** Plays the line from its beginning. */
    @Override
    public void play() {
        createAnimator().start();
    }

    /** Plays backwards from where the line is, or from its end when it is not playing. */
    public void reverse() {
        if (mAnimator == null || !mAnimator.isStarted()) {
            createAnimator();
        }
        mAnimator.reverse();
    }

    @Override
    public void pause() {
        if (mAnimator != null) {
            mAnimator.pause();
        }
    }

    @Override
    public void resume() {
        if (mAnimator != null) {
            mAnimator.resume();
        }
    }

    /** Stops a playing line with every tween at its end. */
    @Override
    public void stop() {
        // A line that is not playing is left as it is and reports nothing.
        if (mAnimator == null || !mAnimator.isStarted()) {
            return;
        }
        // The cancel comes first; its callbacks set mCancelled, so only onAnimationStopped is
        // reported.
        mAnimator.cancel();
        // A cancelled animator leaves tweens at their last frame, so the end is applied here.
        seek(getDuration());
        if (mAnimationListener != null) {
            mAnimationListener.onAnimationStopped(this);
        }
    }

    /** Puts every tween where it is at time ms of the line. */
    public void setCurrentPlayTime(long time) {
        if (mAnimator != null && mAnimator.isStarted()) {
            // While playing, time counts within the animator's cycles, repeat pause included.
            // Otherwise the tweens are set directly, clamped to one play.
            mAnimator.setCurrentPlayTime(time);
        } else {
            seek(Math.min(getDuration(), time));
        }
    }

    @Override
    public boolean isRunning() {
        return mAnimator != null && mAnimator.isStarted();
    }

    @Override
    public boolean isPaused() {
        return mAnimator != null && mAnimator.isPaused();
    }
}
