/*
 * Builds one ParticleSystem for each renderer Bundle whose "className" matches and ignores the
 * rest, then runs the systems as a frame loop. While playing and not paused, onDraw steps every
 * system by the milliseconds since the previous frame, draws it and posts the next frame. Start
 * and resume reset the frame clock first, so idle time is never stepped. Pause only sets a flag,
 * which ends the loop at the next draw.
 */
package com.meizu.flyme.activeview.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.flyme.activeview.graphicsanim.renderable.ParticleSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * A particle element: draws its renderers (each a Bundle naming its class, "className") on its
 * canvas, moving them on at every frame while playing.
 */
public class ParticleView extends View implements ActiveAnimation {
    private final List<ParticleSystem> mSystems = new ArrayList<>();
    private boolean mPlaying;
    private boolean mPaused;
    private long mLastFrame;

    public ParticleView(Context context, AttributeSet attrs, List<Bundle> renderers) {
        super(context, attrs);
        if (renderers != null) {
            for (Bundle renderer : renderers) {
                if (ParticleSystem.CLASS_NAME.equals(renderer.getString("className"))) {
                    mSystems.add(new ParticleSystem(renderer));
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        boolean moving = mPlaying && !mPaused;
        for (ParticleSystem system : mSystems) {
            if (moving) {
                // Width and height bound the area outside which particles are dropped.
                system.update(now - mLastFrame, getWidth(), getHeight());
            }
            system.draw(canvas);
        }
        mLastFrame = now;
        if (moving) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void startAnimation() {
        mPlaying = true;
        mPaused = false;
        // Without this reset the first step would span all the time since the last frame; for
        // example, a start at 5000 ms and a first draw at 5016 ms step by 16 ms.
        mLastFrame = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public void stopAnimation() {
        mPlaying = false;
        for (ParticleSystem system : mSystems) {
            system.clear();
        }
        invalidate();
    }

    @Override
    public void pauseAnimation() {
        mPaused = true;
    }

    @Override
    public void resumeAnimation() {
        // Guarded so that a resume on a running view leaves the clock alone.
        if (mPaused) {
            mPaused = false;
            mLastFrame = SystemClock.uptimeMillis();
            invalidate();
        }
    }
}
