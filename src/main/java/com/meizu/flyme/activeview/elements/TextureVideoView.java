/*
 * Plays a video onto this TextureView's surface through a MediaPlayer. openVideo builds the player
 * only once both a URI and a surface exist, so whichever of setVideoURI and
 * onSurfaceTextureAvailable runs second opens it. Preparation is asynchronous, and mPrepared gates
 * every control call until onPrepared has run. A loop with no pause uses the player's own looping.
 * With a pause, the completion handler posts mReplay, and mReplayPending records this so that
 * pauseAnimation and resumeAnimation can cancel and re-post it. mStartRequested lets
 * startAnimation take effect even before preparation finishes.
 */
package com.meizu.flyme.activeview.elements;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.TextureView;

import com.meizu.flyme.activeview.utils.LogUtil;

import java.io.File;
import java.io.IOException;

/**
 * A video element: plays a file or URI with a MediaPlayer onto this view's surface, muted unless
 * audio is on, from a start time, looping with an optional pause between loops.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener, ActiveAnimation {
    private static final String LOG_TAG = "activeview.TextureVideoView";

    private Uri mUri;
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private boolean mPrepared;
    private boolean mPlayAudio;
    private boolean mAutoPlay;
    private boolean mLooping;
    /**
     * Set by startAnimation and cleared by stopAnimation. onPrepared and resumeAnimation read it
     * to decide whether to start playback.
     */
    private boolean mStartRequested;
    /**
     * True from a completion that scheduled mReplay until mReplay runs or is cancelled.
     * pauseAnimation leaves it set so that resumeAnimation knows a replay is owed.
     */
    private boolean mReplayPending;
    private int mStartPlayTime;
    private int mIntervalDelay;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;

    /**
     * Restarts from mStartPlayTime rather than 0 after the pause between loops. It does nothing if
     * the player was released or isn't prepared.
     */
    private final Runnable mReplay = new Runnable() {
        @Override
        public void run() {
            mReplayPending = false;
            if (mMediaPlayer != null && mPrepared) {
                mMediaPlayer.seekTo(mStartPlayTime);
                mMediaPlayer.start();
            }
        }
    };

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.fromFile(new File(path)));
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        openVideo();
    }

    public String getUri() {
        return mUri == null ? null : mUri.toString();
    }

    /**
     * The volume is applied now only on a prepared player; otherwise onPrepared applies it. A null
     * argument throws NullPointerException when unboxed.
     */
    public void setPlayAudio(Boolean playAudio) {
        mPlayAudio = playAudio;
        if (mMediaPlayer != null && mPrepared) {
            float volume = mPlayAudio ? 1 : 0;
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public void setAutoPlay(Boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    /**
     * The player's own looping is set only in openVideo, so a change made after that reaches only
     * the completion handler, which reads this field live.
     */
    public void setLooping(Boolean looping) {
        mLooping = looping;
    }

    /** Where playing starts, in ms. */
    public void setStartPlayTime(Integer startPlayTime) {
        mStartPlayTime = startPlayTime;
    }

    /** The pause between loops, in ms. */
    public void setIntervalDelay(Integer intervalDelay) {
        mIntervalDelay = intervalDelay;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    private void openVideo() {
        // Either piece may arrive first; the call that finds both present opens the player.
        if (mUri == null || mSurface == null) {
            return;
        }
        // Drops any earlier player and pending replay, so a new URI or surface starts from a clean
        // state.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setSurface(mSurface);
        // Native looping is used only when there is no pause. For example, with looping on and a
        // delay of 500, this sets false, and onCompletion posts mReplay 500 ms later.
        mMediaPlayer.setLooping(mLooping && mIntervalDelay <= 0);
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                float volume = mPlayAudio ? 1 : 0;
                mp.setVolume(volume, volume);
                mp.seekTo(mStartPlayTime);
                // Starts when autoplay is on, or when startAnimation was called before preparation
                // finished.
                if (mAutoPlay || mStartRequested) {
                    mp.start();
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mLooping && mIntervalDelay > 0) {
                    mReplayPending = true;
                    postDelayed(mReplay, mIntervalDelay);
                }
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener this returns false.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
            }
        });
        try {
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            LogUtil.e(LOG_TAG, "can't open " + mUri + ": " + e.getMessage());
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void release() {
        removeCallbacks(mReplay);
        mReplayPending = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        openVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        release();
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // Returning true lets TextureView release the SurfaceTexture itself, after the player and
        // the Surface wrapping it are released here.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    public void startAnimation() {
        // The flag is set even before preparation, so that onPrepared starts playback once the
        // player is ready.
        mStartRequested = true;
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(mStartPlayTime);
            mMediaPlayer.start();
        }
    }

    @Override
    public void stopAnimation() {
        // Clearing the flag stops a later onPrepared or resumeAnimation from starting playback,
        // and any scheduled replay is cancelled.
        mStartRequested = false;
        removeCallbacks(mReplay);
        mReplayPending = false;
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void pauseAnimation() {
        // mReplayPending and mStartRequested are kept, so resumeAnimation can tell what to
        // restart.
        removeCallbacks(mReplay);
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void resumeAnimation() {
        if (mReplayPending) {
            removeCallbacks(mReplay);
            // The replay is posted again with the full delay, not the time that was left.
            postDelayed(mReplay, mIntervalDelay);
        } else if (mStartRequested && mMediaPlayer != null && mPrepared && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
        }
    }
}
