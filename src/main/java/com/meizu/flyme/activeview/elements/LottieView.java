package com.meizu.flyme.activeview.elements;

import android.content.Context;
import android.view.View;

import com.airbnb.lottie.LottieComposition;

/**
 * A Lottie element: holds the composition loaded from the package and its play state. The Lottie
 * available here reads a composition's frame size only, so no frame is drawn.
 */
public class LottieView extends View implements ActiveAnimation {
    private LottieComposition mComposition;
    private boolean mLoop;
    private boolean mPlaying;
    private boolean mPaused;

    public LottieView(Context context) {
        super(context);
    }

    public void setContentComposition(LottieComposition composition) {
        mComposition = composition;
        requestLayout();
        invalidate();
    }

    /**
     * Stored only; no playback reads it.
     */
    public void loop(boolean loop) {
        mLoop = loop;
    }

    @Override
    public void startAnimation() {
        mPlaying = true;
        mPaused = false;
    }

    @Override
    public void stopAnimation() {
        mPlaying = false;
        mPaused = false;
    }

    @Override
    public void pauseAnimation() {
        mPaused = true;
    }

    @Override
    public void resumeAnimation() {
        mPaused = false;
    }
}
