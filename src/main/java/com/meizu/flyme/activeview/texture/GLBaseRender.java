/*
 * Draws a package's shader effect as a full-view quad on the current GL context. The first
 * drawFrame reads the shader files, links the program, uploads the noise image and builds the
 * vertex buffer. Every frame after that sets the viewport, clears to transparent and, if a program
 * exists, draws the quad with time, size and noise uniforms. Width and height may be set from
 * another thread, so they are volatile, but drawFrame must run on the thread that owns the GL
 * context. Any failure to read, compile or link leaves the program at 0, and frames are then only
 * cleared.
 */
package com.meizu.flyme.activeview.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.meizu.flyme.activeview.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A package's shader effect on a "texture" element: its vertex and fragment shader files draw a
 * quad over the whole view. The shaders get "attribute vec2 aPosition" (-1 to 1), "uniform float
 * uTime" (degrees), "uniform vec2 uResolution" (pixels) and "uniform sampler2D uNoise" (the
 * noise image).
 */
public class GLBaseRender {
    private static final String LOG_TAG = "activeview.GLBaseRender";
    /**
     * Corners (-1,-1), (1,-1), (-1,1), (1,1) in triangle-strip order form two triangles that cover
     * clip space.
     */
    private static final float[] QUAD = {-1, -1, 1, -1, -1, 1, 1, 1};

    private final String mVertexPath;
    private final String mFragmentPath;
    private final String mNoisePath;
    /**
     * Written by setWidthAndHeight and read by drawFrame, possibly on different threads.
     */
    private volatile int mWidth;
    private volatile int mHeight;
    private int mProgram;
    private int mNoiseTexture;
    private FloatBuffer mQuad;

    public GLBaseRender(Context context, String vertexPath, String fragmentPath, String noisePath) {
        mVertexPath = vertexPath;
        mFragmentPath = fragmentPath;
        mNoisePath = noisePath;
    }

    public void setWidthAndHeight(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void renderChanged(int width, int height) {
        setWidthAndHeight(width, height);
    }

    /** Draws one frame on the current GL context, building the program the first time. */
    public void drawFrame(float time) {
        // mQuad being null marks the first call. It is set whether or not the program builds, so a
        // failed build is not retried every frame.
        if (mQuad == null) {
            mProgram = createProgram(readFile(mVertexPath), readFile(mFragmentPath));
            mNoiseTexture = loadTexture(mNoisePath);
            // 4 bytes per float, so 8 floats take 32 bytes. The buffer is direct and in native
            // order because GL reads it outside the Java heap.
            mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            mQuad.put(QUAD).position(0);
        }
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The clear comes before this check, so a missing program still yields a transparent
        // frame.
        if (mProgram == 0) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        // Two floats per vertex, with stride 0 meaning tightly packed pairs.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mQuad);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(mProgram, "uTime"), time);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(mProgram, "uResolution"), mWidth, mHeight);
        if (mNoiseTexture != 0) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mNoiseTexture);
            // The sampler points at unit 0 to match GL_TEXTURE0 above. Without a noise texture the
            // uniform is left unset.
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uNoise"), 0);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static String readFile(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                // Shader sources are decoded as UTF-8. Any read error returns null, which
                // createProgram turns into 0.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.e(LOG_TAG, "can't read " + path + ": " + e.getMessage());
            return null;
        }
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        if (vertexSource == null || fragmentSource == null) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        // compile returns the shader even when compilation failed; that failure then shows up as a
        // link failure below.
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            LogUtil.e(LOG_TAG, "can't link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            // 0 tells drawFrame there is no program, so it stops after clearing.
            return 0;
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            LogUtil.e(LOG_TAG, "can't compile shader: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static int loadTexture(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A missing or undecodable file returns 0, and drawFrame then skips binding the noise.
        if (bitmap == null) {
            return 0;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Repeat wrapping makes noise coordinates outside 0 to 1 tile the image.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // The bitmap is recycled once its pixels have been uploaded by texImage2D.
        bitmap.recycle();
        return textures[0];
    }
}
