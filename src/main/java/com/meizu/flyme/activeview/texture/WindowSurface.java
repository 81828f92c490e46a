/*
 * Wraps one EGL window surface that an EglCore creates from a SurfaceTexture in the constructor.
 * makeCurrent and swapBuffers both act on that surface. release frees it once and nulls the
 * handle, so a second release does nothing.
 */
package com.meizu.flyme.activeview.texture;

import android.graphics.SurfaceTexture;
import android.opengl.EGLSurface;

/** An EGL window surface drawing into a TextureView's SurfaceTexture. */
public class WindowSurface {
    private EglCore mEglCore;
    private EGLSurface mEGLSurface;

    public WindowSurface(EglCore eglCore, SurfaceTexture surfaceTexture) {
        mEglCore = eglCore;
        mEGLSurface = eglCore.createWindowSurface(surfaceTexture);
    }

    public void makeCurrent() {
        mEglCore.makeCurrent(mEGLSurface);
    }

    public boolean swapBuffers() {
        return mEglCore.swapBuffers(mEGLSurface);
    }

    public void release() {
        if (mEGLSurface != null) {
            mEglCore.releaseSurface(mEGLSurface);
            mEGLSurface = null;
        }
    }
}
