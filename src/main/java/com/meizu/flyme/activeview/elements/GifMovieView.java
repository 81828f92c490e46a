/*
 * Draws a decoded GIF frame by frame. It picks the frame from elapsed uptime and redraws on each
 * animation frame while playing. Start, pause, resume and stop only move the start time and a
 * frozen elapsed value, and onDraw turns them into a frame time.
 */
package com.meizu.flyme.activeview.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

/** A GIF element: plays an android.graphics.Movie, scaled to the view, in a loop. */
public class GifMovieView extends View implements ActiveAnimation {
    private Movie mMovie;
    private long mStartTime;
    /**
     * Elapsed milliseconds frozen by pause; -1 when not paused.
     */
    private long mPausedAt = -1;
    private boolean mPlaying;

    public GifMovieView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMovieResource(String path) {
        mMovie = Movie.decodeFile(path);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null || mMovie.width() == 0 || mMovie.height() == 0) {
            return;
        }
        // A movie reporting zero duration is treated as 1000 ms, which also avoids a modulo by
        // zero.
        int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
        long elapsed = mPausedAt >= 0 ? mPausedAt : SystemClock.uptimeMillis() - mStartTime;
        // When stopped, the first frame shows; after playing 2500 ms of a 1000 ms GIF, the frame
        // at 500 ms shows.
        mMovie.setTime(mPlaying || mPausedAt >= 0 ? (int) (elapsed % duration) : 0);
        canvas.save();
        // Scales each axis on its own to fill the view, so a 100x50 GIF in a 300x300 view is
        // stretched 3 by 6.
        canvas.scale(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        if (mPlaying && mPausedAt < 0) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void startAnimation() {
        mStartTime = SystemClock.uptimeMillis();
        mPausedAt = -1;
        mPlaying = true;
        invalidate();
    }

    @Override
    public void stopAnimation() {
        mPlaying = false;
        mPausedAt = -1;
        invalidate();
    }

    @Override
    public void pauseAnimation() {
        if (mPlaying && mPausedAt < 0) {
            mPausedAt = SystemClock.uptimeMillis() - mStartTime;
        }
    }

    @Override
    public void resumeAnimation() {
        if (mPlaying && mPausedAt >= 0) {
            // Moving the start back by the paused time makes playback continue from the frozen
            // frame.
            mStartTime = SystemClock.uptimeMillis() - mPausedAt;
            mPausedAt = -1;
            invalidate();
        }
    }
}
