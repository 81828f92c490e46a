/*
 * On its own thread, creates an EGL context (GLES 3 preferred) and a window surface on the given
 * SurfaceTexture, then loops: draws the render with the shared TIME value, swaps buffers and
 * sleeps sSleepTime ms, rechecking the shared stop flag on each pass. An interrupt or runtime
 * error ends the loop with a log line, and the surface and EGL core are released in every case.
 */
package com.meizu.flyme.activeview.texture;

import android.graphics.SurfaceTexture;

import com.meizu.flyme.activeview.utils.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Draws a GLBaseRender into a SurfaceTexture frame after frame, with TIME (degrees, 0 to 360) as
 * its clock, until the stop flag is set.
 */
public class GLDrawThread extends Thread {
    private static final String LOG_TAG = "activeview.GLDrawThread";
    /**
     * Static and volatile, so another thread can advance it and each running draw thread sees the
     * new value on its next frame.
     */
    public static volatile float TIME = 0;
    /**
     * Shared by all draw threads; 16 ms gives at most about 60 frames per second, less once draw
     * time is added.
     */
    private static volatile int sSleepTime = 16;

    private final SurfaceTexture mSurfaceTexture;
    private final GLBaseRender mRender;
    private final AtomicBoolean mStop;

    public GLDrawThread(SurfaceTexture surfaceTexture, GLBaseRender render, AtomicBoolean stop) {
        super("GLDrawThread");
        mSurfaceTexture = surfaceTexture;
        mRender = render;
        mStop = stop;
    }

    public static void setSleepTime(int sleepTime) {
        sSleepTime = sleepTime;
    }

    public static int getSleepTime() {
        return sSleepTime;
    }

    @Override
    public void run() {
        EglCore eglCore = null;
        WindowSurface windowSurface = null;
        try {
            eglCore = new EglCore(null, EglCore.FLAG_TRY_GLES3);
            windowSurface = new WindowSurface(eglCore, mSurfaceTexture);
            windowSurface.makeCurrent();
            while (!mStop.get()) {
                mRender.drawFrame(TIME);
                windowSurface.swapBuffers();
                Thread.sleep(sSleepTime);
            }
        } catch (InterruptedException e) {
            LogUtil.i(LOG_TAG, "interrupted");
        } catch (RuntimeException e) {
            LogUtil.e(LOG_TAG, "draw error: " + e.getMessage());
        } finally {
            // Released in reverse order of creation, the surface before the EGL core it was made
            // from.
            if (windowSurface != null) {
                windowSurface.release();
            }
            if (eglCore != null) {
                eglCore.release();
            }
        }
    }
}
