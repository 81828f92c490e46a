/*
 * Draws a bitmap into a TextureView's surface with OpenGL ES 2.0, mapping it onto a grid mesh
 * whose vertices move linearly from start points to end points by a fraction t. Fragments outside
 * a circular aperture are hidden, and an optional box blur is applied inside it. Every GL call
 * runs on one static HandlerThread shared by all instances, which also holds a shared EglCore;
 * public setters may run on other threads and reach GL only through posted runnables or
 * invalidate. The surface-available callback builds the window surface, program, texture, camera
 * matrices and index buffer, later redraws go invalidate, invalidateInternal, draw, and
 * destruction posts release, which deletes those GL objects so a new surface rebuilds them.
 */
package com.meizu.flyme.activeview.texture;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.TextureView;

import com.meizu.flyme.activeview.utils.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Serves as the TextureView's listener; each instance keeps its own GL objects and state, while
 * the draw thread and EGL core are static and shared by all instances.
 */
public class GLImageRender implements TextureView.SurfaceTextureListener {
    private static final int FLOAT_SIZE_BYTES = 4;
    private static final int INT_SIZE_BYTES = 4;
    private int mBitmapWidth;
    private int mBitmapHeight;
    /**
     * Sentinel meaning no GL object or location is held; release resets handles to it so
     * createProgram and loadTexture know to build them again.
     */
    private static final int UNVALID_HANDLER = -1;

    /**
     * GL object handles, each at the sentinel until created and again after release.
     */
    private int mTextureId = UNVALID_HANDLER;
    private int mProgram = UNVALID_HANDLER;
    private int mIndicisBufferHandler = UNVALID_HANDLER;
    private int mVertShaderHandler = UNVALID_HANDLER;
    private int mFragShaderHandler = UNVALID_HANDLER;

    //起始位置顶点坐标
    private FloatBuffer mStartVertCoordBuffer;
    //结束位置顶点坐标
    private FloatBuffer mEndVertCoordBuffer;
    //纹理坐标
    private FloatBuffer mTextureCoordBuffer;
    //索引数组
    private int[] mIndices;
    //源Bitmap
    private Bitmap mBitmap = null;
    //起始顶点坐标
    private float[][][] mStartCanvasPoints;
    //结束顶点坐标
    private float[][][] mEndCanvasPoints;
    //经过差值后的动画系数t
    private float mFraction;
    //模糊系数
    private float mBlur = 0;
    //光圈中心点的坐标
    private float[] mCenterLocation = null;
    //光圈半径系数
    private float mApertureR = 1;
    //宽度
    private int mWidth;
    //高度
    private int mHeight;
    /**
     * Raised on the UI thread when the surface is destroyed so queued and new redraws stop before
     * release runs; createProgram clears it again for the next surface.
     */
    private boolean mPrepareToDestroy = false;


    /**
     * 照相机视角
     */
    private int uModelViewMatrix = UNVALID_HANDLER;
    private int uProjectionMatrix = UNVALID_HANDLER;
    /**
     * Built once per program by loadCameraMatrix and cleared by release; camera uploads them on
     * every draw.
     */
    private float[] mModelViewMatrix;
    private float[] mProjectionMatrix;

    /**
     * True while a redraw is queued; invalidate drops further requests until invalidateInternal
     * clears it at the start of drawing, so a burst of setter calls yields one frame.
     */
    private boolean mIsDirty = false;
    //顶点网格的行列数已改变，需要重建纹理坐标和索引
    private volatile boolean mMeshChanged = false;
    /**
     * EGL window surface for the current SurfaceTexture; null before the surface is available and
     * after release, which is how setImageBitmap and invalidateInternal tell whether GL work is
     * possible.
     */
    private WindowSurface mWindowSurface;

    /**
     * Static, so every instance renders on the same thread and their GL work runs in posting
     * order.
     */
    private static Handler sDrawHandler;
    private static HandlerThread sDrawThread;


    /**
     * Created on the draw thread by the first task posted to it; since a Handler runs tasks in
     * order, every task posted later sees it set.
     */
    private static EglCore mEglCore;

    /**
     * Starts the shared thread lazily on first use and queues EglCore creation before returning,
     * so callers can post GL work right away.
     */
    private static Handler getDrawThreadHandler() {
        if (sDrawHandler == null) {
            sDrawThread = new HandlerThread("GLImageDrawThread");
            sDrawThread.start();
            sDrawHandler = new Handler(sDrawThread.getLooper());
            sDrawHandler.post(new Runnable() {
                @Override
                public void run() {
                    mEglCore = new EglCore(null, 2);
                }
            });
        }
        return sDrawHandler;
    }

    /**
     * Vertex shader: each vertex is placed at start + (end - start) * uT, so uT 0 shows the start
     * grid and 1 the end grid, e.g. start (0,0), end (100,50) and uT 0.5 give (50,25); z is 0 and
     * the camera matrices then map world pixels onto the viewport.
     */
    private static final String VERT_SHADER =
            "//起点位置\n" +
                    "attribute vec2 aVertexStartPosition;\n" +
                    "//终点位置\n" +
                    "attribute vec2 aVertexEndPosition;\n" +
                    "//经过差值后的时间t\n" +
                    "uniform float uT;\n" +
                    "//纹理坐标\n" +
                    "attribute vec2 aTextCoord;\n" +
                    "//传递给片段着色器的纹理坐标, 实际上只需要传递本顶点的坐标， 片段着色器中的纹理坐标是已经经过计算了的\n" +
                    "varying vec2 vTextCoord;\n" +
                    "uniform mat4 uModelViewMatrix;\n" +
                    "uniform mat4 uProjectionMatrix;\n" +
                    "\n" +
                    "//飘动处理\n" +
                    "vec3 afterWave(){\n" +
                    "    return vec3(aVertexStartPosition + (aVertexEndPosition - aVertexStartPosition)*uT, 0);\n" +
                    "}\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "  vec3 nowPosition = afterWave();\n" +
                    "  gl_Position = uProjectionMatrix * uModelViewMatrix * vec4(nowPosition, 1.0);\n" +
                    "  vTextCoord = aTextCoord;\n" +
                    "}";

    /**
     * Fragment shader: pixels whose window position lies farther than uApertureR from uCenter
     * become transparent black; inside, uBlur above 0 averages the center sample with an 11 by 11
     * grid (i and j from -5 to 5 inclusive) of samples spaced uBlur / 96 in texture units, so num
     * ends at 122, and offsets are clamped to 0..1 so edge pixels repeat.
     */
    private static final String FRAG_SHADER =
            "precision highp float;\n" +
                    "//TODO 若变量前面加上flat描述， 则该变量就不会经过差值，否则所有传到片段着色器中的变量都是经过了差值计算的\n" +
                    "//纹理坐标\n" +
                    "varying vec2 vTextCoord;\n" +
                    "uniform sampler2D uSampler;\n" +
                    "//中心点\n" +
                    "uniform vec2 uCenter;\n" +
                    "//光圈半径\n" +
                    "uniform float uApertureR;\n" +
                    "//模糊系数\n" +
                    "uniform float uBlur;\n" +
                    "//经过差值后的时间t\n" +
                    "uniform float uT;\n" +
                    "\n" +
                    "float formatTextureCoord(float x){\n" +
                    "    if(x < 0.0){\n" +
                    "        return 0.0;\n" +
                    "    }else if(x > 1.0){\n" +
                    "        return 1.0;\n" +
                    "    }else{\n" +
                    "        return x;\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "//模糊处理\n" +
                    "vec4 getBlurColor(float cellNum, float density){\n" +
                    "    //加大原本点的权重\n" +
                    "    vec4 result = texture2D(uSampler, vTextCoord) ;\n" +
                    "    float num = 1.0;\n" +
                    "    //包含最后一个点，避免平均图像会向左偏移\n" +
                    "    for(float i = -cellNum / 2.0; i < cellNum / 2.0 + 0.01; i += 1.0){\n" +
                    "        for(float j = -cellNum / 2.0; j < cellNum / 2.0 + 0.01; j += 1.0){\n" +
                    "            vec4 color = texture2D(uSampler, vec2(formatTextureCoord(vTextCoord.x + i * uBlur/ density), formatTextureCoord(vTextCoord.y + j * uBlur / density)));\n" +
                    "            result = result + color;\n" +
                    "            num ++;\n" +
                    "        }\n" +
                    "    }\n" +
                    "    result /= num;\n" +
                    "    return result;\n" +
                    "}\n" +
                    "\n" +
                    "//光圈处理, 调用模糊处理后的颜色\n" +
                    "vec4 getApertureColor(){\n" +
                    "    //设置颜色\n" +
                    "    if(length(uCenter - vec2(gl_FragCoord.x, gl_FragCoord.y)) > uApertureR){\n" +
                    "        return vec4(0, 0, 0, 0);\n" +
                    "    }else{\n" +
                    "       if(uBlur > 0.0)\n" +
                    "           return getBlurColor(10.0, 96.0);\n" +
                    "       else\n" +
                    "           return texture2D(uSampler, vTextCoord);\n" +
                    "    }\n" +
                    "}\n" +
                    "\n" +
                    "void main()\n" +
                    "{\n" +
                    "    //设置颜色\n" +
                    "    gl_FragColor = getApertureColor();\n" +
                    "}";

    /**
     * Creates and compiles one shader stage and attaches it to mProgram, so mProgram must exist
     * first; with no program it returns the sentinel without touching GL. A compile failure is
     * logged with the driver's info log.
     */
    private int loadShader(int type, String shaderCode) {
        if (mProgram == UNVALID_HANDLER) {
            return UNVALID_HANDLER;
        }
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
            if (status[0] == 0) {
                String errorMsg = GLES20.glGetShaderInfoLog(shader);
                GLES20.glDeleteShader(shader);
                LogUtil.e("Could not compile shader " + type + ":" + errorMsg);
            }
        }
        GLES20.glAttachShader(mProgram, shader);
        return shader;
    }

    /**
     * Runs once per new program: falls back to a single full-view cell if no points were set, then
     * builds texture coordinates and texture, the camera matrices and the index buffer, all of
     * which depend on the grid shape or the view size.
     */
    private void initData() {
        if (mStartCanvasPoints == null) {
            mStartCanvasPoints = new float[][][]{
                    {
                            {0, 0},
                            {mWidth, 0}
                    },
                    {
                            {0, mHeight},
                            {mWidth, mHeight}
                    }
            };
            // End shares the start array, so a later setPoints given that same array sees no
            // change for it.
            mEndCanvasPoints = mStartCanvasPoints;
        }
        loadTexture();
        loadCameraMatrix();

        mIndices = getIndices(mStartCanvasPoints);
        loadIndices(mIndices);
    }

    /**
     * Needs a current EGL context and a nonzero size; an existing program or a zero width or
     * height returns early, so repeated calls do nothing until release resets mProgram.
     */
    private void createProgram() {
        if (mProgram != UNVALID_HANDLER || mWidth == 0 || mHeight == 0) {
            return;
        }
        mProgram = GLES20.glCreateProgram();
        // Both stages are attached between create and link, which is the order linking needs.
        mVertShaderHandler = loadShader(GLES20.GL_VERTEX_SHADER, VERT_SHADER);
        mFragShaderHandler = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAG_SHADER);
        GLES20.glLinkProgram(mProgram);

        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, linkStatus, 0);

        GLES20.glUseProgram(mProgram);
        // Depth testing is on, so every frame clears the depth buffer as well as color.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glViewport(0, 0, mWidth, mHeight);
        initData();
        mPrepareToDestroy = false;
    }

    /**
     * 设置照相机视角
     */
    private void loadCameraMatrix() {
        // Guarded by the null check, so matrices are built once per program from the size at that
        // time; a later size change moves the viewport but not these matrices until release. The
        // eye sits at the view center looking down -z and the orthographic box spans half the
        // width and height each way, so world x 0..mWidth and y 0..mHeight fill the viewport, e.g.
        // width 1080 maps x 0 to -1 and 1080 to 1.
        if (mModelViewMatrix == null) {
            mModelViewMatrix = new float[16];
            uModelViewMatrix = GLES20.glGetUniformLocation(mProgram, "uModelViewMatrix");
            // A rotation by angle 0 yields identity; setLookAtM then overwrites the whole matrix.
            Matrix.setRotateM(mModelViewMatrix, 0, 0, 1, 0, 0);

            Matrix.setLookAtM(mModelViewMatrix, 0,
                    mWidth / 2f, mHeight / 2f, 1, // 眼球poisition 摄像机位置
                    mWidth / 2f, mHeight / 2f, 0f,// 眼球看的点
                    0f, 1f, 0f);// up

            mProjectionMatrix = new float[16];
            Matrix.setRotateM(mProjectionMatrix, 0, 0, 1, 0, 0);

            // Skipped at zero size, leaving the identity from setRotateM.
            if (mWidth != 0 && mHeight != 0) {
                Matrix.orthoM(mProjectionMatrix, 0,
                        -mWidth / 2f, mWidth / 2f, // 左右
                        -mHeight / 2f, mHeight / 2f, // 上下
                        -100f, 100f); // 远近
            }

            uProjectionMatrix = GLES20.glGetUniformLocation(mProgram, "uProjectionMatrix");
        }
    }

    /**
     * Runs on the draw thread and acts only when a program exists: deletes shaders, program,
     * window surface, texture and index buffer, then resets the handles and matrices so the next
     * createProgram rebuilds them all. The shared EglCore is left in place.
     */
    private void release() {
        if (mProgram != UNVALID_HANDLER) {
            GLES20.glDetachShader(mProgram, mFragShaderHandler);
            GLES20.glDeleteShader(mFragShaderHandler);
            GLES20.glDetachShader(mProgram, mVertShaderHandler);
            GLES20.glDeleteShader(mVertShaderHandler);
            GLES20.glDeleteProgram(mProgram);
            mWindowSurface.release();
            mWindowSurface = null;

            mProgram = UNVALID_HANDLER;
            if (mTextureId != UNVALID_HANDLER) {
                GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
                mTextureId = UNVALID_HANDLER;
            }
            if (mIndicisBufferHandler != UNVALID_HANDLER) {
                GLES20.glDeleteBuffers(1, new int[]{mIndicisBufferHandler}, 0);
                mIndicisBufferHandler = UNVALID_HANDLER;
            }

            uModelViewMatrix = UNVALID_HANDLER;
            uProjectionMatrix = UNVALID_HANDLER;

            mModelViewMatrix = null;
            mProjectionMatrix = null;
        }
    }

    /**
     * 传递相机位置摄像头跟眼睛在一个位置（类似打游戏的第一视角）
     * OpenGLES 渲染管线的顶点数据处理后为标准3D图，
     * 相机的位置矩阵和投影矩阵的目的就是为了能看到标准3D图
     */
    private void camera() {
        // Uniform values belong to the program, so they are uploaded each frame using the
        // locations found in loadCameraMatrix.
        GLES20.glUniformMatrix4fv(uModelViewMatrix, 1, false, mModelViewMatrix, 0);
        GLES20.glUniformMatrix4fv(uProjectionMatrix, 1, false, mProjectionMatrix, 0);
    }

    private void loadTexture() {
        // Texture coordinates are rebuilt from the grid shape before the bitmap check, so they
        // follow a mesh change even without a bitmap; the grid spreads rows-1 by cols-1 cells over
        // the whole bitmap.
        float[][][] cells = getCells(mStartCanvasPoints.length - 1,
                mStartCanvasPoints[0].length - 1, new Rect(0, 0, mBitmapWidth, mBitmapHeight));
        float[] verts = points2Vertices(cells, true, mBitmapWidth, mBitmapHeight);
        mTextureCoordBuffer = getDataBuffer(verts);

        // The old texture is deleted first so each reload replaces it instead of adding another.
        if (mTextureId != UNVALID_HANDLER) {
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mTextureId = UNVALID_HANDLER;
        }
        // With no usable bitmap mTextureId stays at the sentinel, which onSurfaceTextureAvailable
        // checks before loading later.
        if (mBitmap == null || mBitmap.isRecycled()) {
            LogUtil.e("loadTexture mBitmap is null or recycled");
            return;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];

        //使用纹理贴图uSampler的纹理单元插槽，这里和固存的使用方式不同,纹理单元是显存，纹理对象只是一个存根ID
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        //激活绑定 刚创建的纹理对象（实际上可以同时操作多个纹理对象，全局变量切换当前使用的纹理对象）
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);

        //拉伸离数据密度远的做插值处理，这里选最近邻处理
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);

        //收缩离数据密度近的做插值处理，这里选最近邻处理
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

        //纹理坐标也叫st坐标, 所以有s,t两个方向 ，这里设置纹理坐标以外的多余部分的处理,这里设为拉伸边缘像素
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        //GLUtils为android内置的加载bmp、jpg、png等通用格式的类，这里加载的就是 sampler2D uSampler的数据
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mBitmap, 0);

        //获取纹理变量的handler
        int glUniformIndex = GLES20.glGetUniformLocation(mProgram, "uSampler");

        //把激活的纹理单元序号传给纹理变量   若只有一个纹理单元 可不调用
        GLES20.glUniform1i(glUniformIndex, 0);

    }

    /**
     * Flattens a grid row by row into x,y pairs, so vertex k is row k / cols, column k % cols, the
     * order getIndices relies on; with isTextureCoord each value is divided by the texture size,
     * e.g. x 540 on a 1080-wide bitmap becomes 0.5. Every row must hold as many points as the
     * first, since the array is sized from it.
     */
    private float[] points2Vertices(float[][][] points, boolean isTextureCoord, int textureWidth, int textureHeight) {
        float[] verts = new float[points.length * points[0].length * 2];
        int index = 0;
        for (float[][] pointss : points) {
            for (float[] point : pointss) {
                if (isTextureCoord) {
                    verts[index++] = point[0] / textureWidth;
                    verts[index++] = point[1] / textureHeight;
                } else {
                    verts[index++] = point[0];
                    verts[index++] = point[1];
                }
            }
        }
        return verts;
    }


    /**
     * GL reads vertex data straight from memory, so the buffer is direct and in native byte order;
     * the position is reset to 0 after put so readers start at the first value.
     */
    private FloatBuffer getDataBuffer(float[] verts) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(verts.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(verts).position(0);
        return buffer;
    }

    /**
     * Same as the float version, for index data uploaded by loadIndices.
     */
    private IntBuffer getDataBuffer(int[] indices) {
        IntBuffer buffer = ByteBuffer.allocateDirect(indices.length * INT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder()).asIntBuffer();
        buffer.put(indices).position(0);
        return buffer;
    }

    /**
     * Points a shader attribute at client-side memory; the position reset matters because
     * glVertexAttribPointer reads from the buffer's current position. The location is looked up by
     * name on each call.
     */
    private void load2dCoord(FloatBuffer buffer, String name) {
        buffer.position(0);
        int postionHandler = GLES20.glGetAttribLocation(mProgram, name);
        GLES20.glVertexAttribPointer(postionHandler, 2, GLES20.GL_FLOAT, false, 0, buffer);
        GLES20.glEnableVertexAttribArray(postionHandler);
    }

    private void loadCenterPosition() {
        // uCenter is compared in the shader with gl_FragCoord, so it is in window pixels.
        int centerPositionHandler = GLES20.glGetUniformLocation(mProgram, "uCenter");
        GLES20.glUniform2f(centerPositionHandler, mCenterLocation[0], mCenterLocation[1]);
    }

    private void loadApertureR() {
        int apertureRHandler = GLES20.glGetUniformLocation(mProgram, "uApertureR");
        // The radius is mApertureR times half the view diagonal, computed in int arithmetic before
        // the square root: for 1080 by 1920, 540*1080/2 + 960*1920/2 = 291600 + 921600 = 1213200,
        // root about 1101.5, so mApertureR 1 covers the whole view from its center.
        GLES20.glUniform1f(apertureRHandler, mApertureR * (float) Math.pow(mWidth / 2 * mWidth / 2 + mHeight / 2 * mHeight / 2, 0.5));
    }

    private void loadT(float t) {
        // Both shaders declare uT; draw passes mFraction here each frame.
        int tHandler = GLES20.glGetUniformLocation(mProgram, "uT");
        GLES20.glUniform1f(tHandler, t);
    }


    private void loadBlur() {
        int blurHandler = GLES20.glGetUniformLocation(mProgram, "uBlur");
        GLES20.glUniform1f(blurHandler, mBlur);
    }

    /**
     * @param verticalCount  纵向长度
     * @param horizonalCount 横向长度
     * @param rect           rect
     * @return float[verticalCount+1][horizonalCount+1][2] 横向为x， 纵向为y
     */
    private float[][][] getCells(int verticalCount, int horizonalCount, Rect rect) {
        // Integer division sets the step, so it truncates: 1000 pixels over 3 columns gives 333.
        // rect.top - rect.bottom is negative for a normal Rect, so row 0 sits at rect.bottom and
        // rows climb toward rect.top; with Rect(0,0,w,h) row 0 gets y of h, which normalizes to
        // texture t 1.
        float horizonalWidth = (rect.right - rect.left) / horizonalCount;
        float verticalWidth = (rect.top - rect.bottom) / verticalCount;
        float[][][] cells = new float[verticalCount + 1][horizonalCount + 1][2];

        for (int i = 0; i <= verticalCount; i++) {
            for (int j = 0; j <= horizonalCount; j++) {
                cells[i][j][0] = rect.left + horizonalWidth * j;
                cells[i][j][1] = rect.bottom + verticalWidth * i;
            }
        }
        return cells;
    }

    /**
     * Splits each cell between rows i and i+1 into two triangles over the row-major vertex order
     * of points2Vertices, giving 6 indices per cell. For the one cell of a 2 by 2 grid (vertices
     * 0,1 in row 0 and 2,3 in row 1) the result is 3,2,0 and 1,3,0.
     */
    private int[] getIndices(float[][][] cells) {
        int[] indices = new int[6 * (cells.length - 1) * (cells[0].length - 1)];
        int indicesIndex = 0;
        for (int i = 0; i < cells.length - 1; i++) {
            int length = cells[i].length;
            for (int j = 0; j < length - 1; j++) {
                int onVertClMissIndex = length * i + j;
                int onHorLnTopMissIndex = length * (i + 1) + j;
                int onHorLnTopWidthIndex = length * (i + 1) + j + 1;
                indices[indicesIndex++] = onHorLnTopWidthIndex;
                indices[indicesIndex++] = onHorLnTopMissIndex;
                indices[indicesIndex++] = onVertClMissIndex;
                indices[indicesIndex++] = onVertClMissIndex + 1;
                indices[indicesIndex++] = onHorLnTopWidthIndex;
                indices[indicesIndex++] = onVertClMissIndex;
            }
        }
        return indices;
    }

    /**
     * Uploads the indices into a new element array buffer at 4 bytes each and leaves it bound;
     * rebuildMesh deletes the earlier buffer before calling this.
     */
    private void loadIndices(int[] indices) {
        IntBuffer indicesBuffer = getDataBuffer(indices);
        int[] arrays = new int[1];
        GLES20.glGenBuffers(1, arrays, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, arrays[0]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices.length * INT_SIZE_BYTES, indicesBuffer, GLES20.GL_STATIC_DRAW);
        mIndicisBufferHandler = arrays[0];
    }

    /**
     * Needed when the grid shape changes, because texture coordinates and indices both depend on
     * row and column counts; the texture is reloaded together with its coordinates.
     */
    private void rebuildMesh() {
        loadTexture();
        if (mIndicisBufferHandler != UNVALID_HANDLER) {
            GLES20.glDeleteBuffers(1, new int[]{mIndicisBufferHandler}, 0);
            mIndicisBufferHandler = UNVALID_HANDLER;
        }
        mIndices = getIndices(mStartCanvasPoints);
        loadIndices(mIndices);
    }

    /**
     * Runs on the draw thread with the window surface current. Without a program nothing happens;
     * without a bitmap the surface is cleared to transparent and shown, so a removed image
     * disappears.
     */
    private void draw() {
        if (mProgram == UNVALID_HANDLER) {
            return;
        }
        if (mBitmap == null) {
            GLES20.glClearColor(0, 0, 0, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            mWindowSurface.swapBuffers();
            return;
        }
        // Set by setPoints on any thread; it is cleared before rebuilding so a change made during
        // the rebuild is caught on the next frame.
        if (mMeshChanged) {
            mMeshChanged = false;
            rebuildMesh();
        }
        long currentTime = System.currentTimeMillis();
        GLES20.glViewport(0, 0, mWidth, mHeight);
        //绑定纹理到指定的纹理单元  若只有一个纹理单元 可不调用
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);

        camera();
        //绑定顶点索引数组数据
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndicisBufferHandler);

        // Attribute pointers and uniforms are reapplied every frame, since setters may have
        // replaced the vertex buffers or values since the last draw; the vertex buffers come from
        // setPoints and must exist by now.
        load2dCoord(mTextureCoordBuffer, "aTextCoord");
        loadCenterPosition();
        loadApertureR();
        loadBlur();
        loadT(mFraction);
        load2dCoord(mStartVertCoordBuffer, "aVertexStartPosition");
        load2dCoord(mEndVertCoordBuffer, "aVertexEndPosition");
        // Logged times are cumulative from the start of draw.
        LogUtil.i("load2dCoord:" + (System.currentTimeMillis() - currentTime));

        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // The count comes from mIndices, which rebuildMesh keeps in step with the bound buffer;
        // offset 0 reads from the bound element buffer, not client memory.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, mIndices.length, GLES20.GL_UNSIGNED_INT, 0);
        LogUtil.i("glDrawElements:" + (System.currentTimeMillis() - currentTime));
        mWindowSurface.swapBuffers();
        LogUtil.i("eglSwapBuffers:" + (System.currentTimeMillis() - currentTime));
    }

    /**
     * Called on the UI thread but posts all setup to the draw thread, where the EGL context lives,
     * and makes the surface current before any GL call. With no points yet, a full-view quad with
     * identical start and end is installed at t 0; its invalidate draws nothing because the
     * program does not exist yet, and the invalidate at the end produces the first frame.
     */
    @Override
    public void onSurfaceTextureAvailable(final SurfaceTexture surface, final int width, final int height) {
        getDrawThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mWindowSurface = new WindowSurface(mEglCore, surface);
                mWindowSurface.makeCurrent();
                mWidth = width;
                mHeight = height;
                mCenterLocation = new float[]{mWidth / 2f, mHeight / 2f};
                if(mStartCanvasPoints == null) {
                    float[][][] points = new float[][][]{
                            {
                                    {0, 0},
                                    {mWidth, 0}
                            },
                            {
                                    {0, mHeight},
                                    {mWidth, mHeight}
                            }
                    };
                    setPoints(points, points, 0f);
                }
                createProgram();
                // Covers a bitmap set while no texture exists, e.g. when createProgram returned
                // early.
                if (mTextureId == UNVALID_HANDLER && mBitmap != null) {
                    loadTexture();
                }
                invalidate();
            }
        });
    }

    /**
     * Runs on the calling thread and only updates fields; draw picks up the new viewport, and the
     * aperture is reset to cover the whole view around the new center.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mWidth = width;
        mHeight = height;
        mCenterLocation = new float[]{mWidth / 2f, mHeight / 2f};
        mApertureR = 1;
        invalidate();
    }

    /**
     * The flag is raised at once so queued redraws stop, while the GL cleanup is posted to the
     * draw thread where the context is. Returning true lets the TextureView release the
     * SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mPrepareToDestroy = true;
        getDrawThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                release();
            }
        });
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Posted so the field change and upload happen on the draw thread in order with other GL work.
     * A null bitmap keeps the previous dimensions; without a window surface the upload waits, and
     * createProgram loads it once the surface arrives.
     */
    public void setImageBitmap(final Bitmap bitmap) {
        getDrawThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mBitmap = bitmap;
                if (mBitmap != null) {
                    mBitmapWidth = mBitmap.getWidth();
                    mBitmapHeight = mBitmap.getHeight();
                }
                if (mWindowSurface != null) {
                    mWindowSurface.makeCurrent();
                    loadTexture();
                    invalidate();
                }
            }
        });
    }

    /**
     * Off the draw thread it posts the shared runnable; on it, draws at once. mIsDirty stays set
     * until invalidateInternal starts, so calls in between collapse into one frame, and nothing is
     * queued once destruction has begun.
     */
    private void invalidate() {
        if (mPrepareToDestroy || mIsDirty) {
            return;
        }
        mIsDirty = true;
        if (Thread.currentThread() != sDrawThread) {
            getDrawThreadHandler().post(mRunnable);
        } else {
            invalidateInternal();
        }
    }

    /**
     * One shared runnable, posted at most once while mIsDirty is set.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            invalidateInternal();
        }
    };

    /**
     * Clears mIsDirty before drawing so requests made during this frame schedule another one.
     * RuntimeExceptions from makeCurrent or draw are printed rather than thrown, so one failed
     * frame does not end the shared draw thread.
     */
    private void invalidateInternal() {
        long currentTime = System.currentTimeMillis();
        mIsDirty = false;
        if (mPrepareToDestroy) {
            return;
        }
        if (mWindowSurface != null) {
            try {
                mWindowSurface.makeCurrent();
                draw();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        LogUtil.i("invalidateInternal elapse:" + (System.currentTimeMillis() - currentTime) + " this:" + hashCode());
    }

    /**
     * Always stores t and requests a redraw. Vertex buffers are rebuilt only when a different
     * array object is passed: editing the current array in place and calling again with the same
     * reference leaves the old buffers in use. A start grid whose row or column count differs from
     * the previous one sets mMeshChanged so draw rebuilds texture coordinates and indices; the end
     * grid's shape is not compared here.
     */
    public void setPoints(float[][][] startPoints, float[][][] endPoints, float t) {
        mFraction = t;
        if (startPoints != mStartCanvasPoints || endPoints != mEndCanvasPoints) {
            if (startPoints != mStartCanvasPoints) {
                if (mStartCanvasPoints != null && (startPoints.length != mStartCanvasPoints.length
                        || startPoints[0].length != mStartCanvasPoints[0].length)) {
                    mMeshChanged = true;
                }
                mStartCanvasPoints = startPoints;
                float[] startFloatPpints = points2Vertices(mStartCanvasPoints, false, 0, 0);
                mStartVertCoordBuffer = getDataBuffer(startFloatPpints);
            }
            if (endPoints != mEndCanvasPoints) {
                mEndCanvasPoints = endPoints;
                float[] endFloatPoints = points2Vertices(mEndCanvasPoints, false, 0, 0);
                mEndVertCoordBuffer = getDataBuffer(endFloatPoints);
            }
        }
        invalidate();
    }

    /**
     * aperture scales half the view diagonal (see loadApertureR) and the center is in window
     * pixels; a null or wrong-length center falls back to the view center, computed with integer
     * division here, e.g. width 1081 gives 540.
     */
    public void setApertureData(float aperture, float[] centerLocation) {
        mApertureR = aperture;
        mCenterLocation = centerLocation == null || centerLocation.length != 2 ? new float[]{mWidth / 2, mHeight / 2} : centerLocation;
        invalidate();
    }

    /**
     * The shader blurs only when this is above 0, and larger values widen the sample spacing at
     * uBlur / 96 texture units per step.
     */
    public void setBlur(float blur) {
        mBlur = blur;
        invalidate();
    }

    public float getBlur() {
        return mBlur;
    }
}
