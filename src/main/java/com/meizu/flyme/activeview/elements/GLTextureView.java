/*
 * Drives a render thread on a TextureView. An infinitely repeating 300-second animator writes a
 * 0–360 angle into the static GLDrawThread.TIME, and InnerListener starts a GLDrawThread whenever
 * the surface becomes available. Start, pause, resume and stop act on the animator and on the
 * listener's stop flag. setInnnerSurfaceChangedListener must be called before startAnimation,
 * which reads the listener without a null check.
 */
package com.meizu.flyme.activeview.elements;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.animation.LinearInterpolator;

import com.meizu.flyme.activeview.texture.GLBaseRender;
import com.meizu.flyme.activeview.texture.GLDrawThread;
import com.meizu.flyme.activeview.utils.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("ALL")
public class GLTextureView extends TextureView implements ActiveAnimation{
    /**
     * Each view has its own animator, so starting, pausing and stopping one view leaves the others'
     * alone.
     */
    private ValueAnimator TimeAnimator;
    private Context mContext;
    private InnerListener mListener;

    /**
     * Static, so setDebug on any view turns logging on or off for all of them.
     */
    private static boolean DEBUG_FLAG = false;
    private static final String TAG = GLTextureView.class.getName();

    public GLTextureView(Context context) {
        this(context, null);
    }

    public GLTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Building the view creates and sets up its time animator.
     */
    public GLTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        setAlpha(1f);
        initTimeAnimator();
    }

    private void initTimeAnimator() {
        new ValueAnimator();
        TimeAnimator = ValueAnimator.ofFloat(0, 1f);
        // One cycle lasts 300 s, so at 150 s the animated value is 0.5 and TIME becomes 180.
        TimeAnimator.setDuration(300 * DateUtils.SECOND_IN_MILLIS);
        TimeAnimator.setInterpolator(new LinearInterpolator());
        TimeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                GLDrawThread.TIME = (float) animation.getAnimatedValue() * 360f;
            }
        });
        // -1 is ValueAnimator.INFINITE, so the angle wraps from 360 back to 0 and repeats until
        // cancel.
        TimeAnimator.setRepeatCount(-1);
    }

    /**
     * Replaces any earlier listener; its stop flag then starts false.
     */
    public void setInnnerSurfaceChangedListener(GLBaseRender renderListener) {
        mListener = new InnerListener(renderListener);
        setSurfaceTextureListener(mListener);
    }

    public void setThreadStart() {
        // If the flag is still false, only the animator starts and the running thread is reused.
        if (!mListener.mStopRender.get()) {
            TimeAnimator.start();
        } else {
            // 渲染线程已停止，重新创建后再启动
            TimeAnimator.cancel();
            // A new thread reuses the SurfaceTexture saved on the last availability, so a stop
            // before the surface ever appeared has none to draw on.
            mListener.setNewThread();
            TimeAnimator.start();
        }
    }

    public void setThreadPause() {
        if (mListener != null && TimeAnimator.isRunning()) {
            // Animator pause and resume exist from API 19, so on older versions these calls do
            // nothing.
            if (Build.VERSION.SDK_INT >= 19) {
                TimeAnimator.pause();
            }
        }
    }

    public void setThreadResume() {
        if (mListener != null && TimeAnimator != null) {
            if (Build.VERSION.SDK_INT >= 19 && TimeAnimator.isPaused()) {
                TimeAnimator.resume();
            }
        }
    }

    public void setThreadStop() {
        if (mListener != null) {
            // Setting the flag tells the current draw thread to end; the next start then builds a
            // new thread.
            mListener.mStopRender.set(true);
            TimeAnimator.cancel();
        }
    }

    public void setDebug(boolean isDebug) {
        DEBUG_FLAG = isDebug;
    }

    /**
     * The sleep time is a static value on GLDrawThread, so it applies to every view; the getter
     * ignores its argument.
     */
    public void setThreadSleepTime(int time) {
        GLDrawThread.setSleepTime(time);
    }

    public int getThreadSleepTime(int time) {
        return GLDrawThread.getSleepTime();
    }

    @Override
    public void startAnimation() {
        setThreadStart();
    }

    @Override
    public void stopAnimation() {
        setThreadStop();
    }

    @Override
    public void pauseAnimation() {
        setThreadPause();
    }

    @Override
    public void resumeAnimation() {
        setThreadResume();
    }

    /**
     * Creates a draw thread for each available surface and signals it to stop through the shared
     * flag when the surface is destroyed.
     */
    class InnerListener implements SurfaceTextureListener {
        public SurfaceTexture mTexture;
        private GLDrawThread mThread;
        private GLBaseRender mRender;
        boolean IsSurfaceViewDestory = false;
        boolean isSurfaceViewAvailable = false;
        /**
         * The stop flag of the current draw thread; each new thread gets its own flag, so stop and
         * restart act on the current thread.
         */
        private AtomicBoolean mStopRender = new AtomicBoolean(false);

        public InnerListener(GLBaseRender gLEffect) {
            mRender = gLEffect;
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The render learns the size before the thread starts drawing.
            mRender.setWidthAndHeight(width, height);
            mTexture = surface;
            mThread = new GLDrawThread(surface, mRender, mStopRender);
            mThread.start();
            IsSurfaceViewDestory = false;
            isSurfaceViewAvailable = true;
            if (DEBUG_FLAG)LogUtil.d(TAG, "SurfaceTextureAvailable");

        }

        public void setNewThread() {
            // The new thread gets a fresh flag, so the old thread still sees its own stop.
            mStopRender = new AtomicBoolean(false);
            mThread = new GLDrawThread(mTexture, mRender, mStopRender);
            mThread.start();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The old thread's flag is set to true so it stops. The fresh flag keeps the earlier
            // stopped state, so a view that was stopped still reports stopped after its surface
            // goes away.
            boolean stopped = mStopRender.get();
            mStopRender.set(true);
            mStopRender = new AtomicBoolean(stopped);
            mThread = null;
            isSurfaceViewAvailable = false;
            IsSurfaceViewDestory = true;
            if (DEBUG_FLAG) LogUtil.d(TAG, "SurfaceTextureDestroyed");
            // Returning true lets the system release the SurfaceTexture once this returns. The
            // draw thread is told to stop and then dropped.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Size changes go straight to the render; the thread keeps running.
            mRender.renderChanged(width, height);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

    }
}
