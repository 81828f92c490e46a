/*
 * A text button that shows progress by painting a white copy of its label clipped to the filled
 * fraction, on a 0 to 10000 scale, and can draw two waiting dots after the label. startWaiting
 * turns the dots on and starts a handler loop that advances pointIndex every 60 ms and redraws.
 * stopWaiting, detaching or a hidden window removes the pending message. The waiting flag survives
 * detach, so reattaching or the window becoming visible again restarts the loop. Dot offsets and
 * sizes scale with the text size, so they are built after super has applied the attributes.
 */
package com.alnovia.roamingpay.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.alnovia.auth.Logger;
import com.alnovia.roamingpay.R;

/**
 * Text button that is filled by its progress and can show animated waiting points.
 */
@SuppressLint("AppCompatCustomView")
public class ProgressBarBtn extends TextView {

    public static boolean debugEnabled = false;

    protected String logTag = "ProgressBarBtn";

    private boolean waiting;
    protected boolean drawPoints = false;
    protected boolean animating = false;
    /**
     * When enabled is false, setProgress is ignored, the clipped white text is not drawn and the
     * dots are drawn regardless of progress.
     */
    protected boolean enabled = true;

    /**
     * Progress in hundredths of a percent: 10000 is full. While enabled, a value of 0 or less
     * draws nothing beyond the normal text.
     */
    private int progress;

    /**
     * Per-frame brightness steps for the two dots. onDraw halves each value to index colors, so
     * 0..10 maps onto six levels from transparent to white. All four frame tables have 24 entries.
     */
    private static final int[] leftPointSteps = new int[] { 0, 0, 0, 0, 2, 4, 6, 8, 10, 10, 10, 10, 10,
            10, 10, 10, 10, 8, 6, 4, 2, 0, 0, 0 };
    private static final int[] rightPointSteps = new int[] { 0, 0, 0,
            0, 0, 0, 0, 0, 6, 8, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
            10, 6, 2, 0 };
    /**
     * Per-frame pixel offsets from the first dot's base position. The first dot slides out to 18
     * scaled units and the second to 6.
     */
    private final float[] point1Offsets;
    private final float[] point2Offsets;

    /**
     * -1 means the animation is idle. setProgress checks this to decide when to restart the loop.
     */
    private int pointIndex = -1;
    private float point1X, point2X;

    @SuppressLint("HandlerLeak")
    private Handler animHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // pointIndex reaches 24, the table length, before wrapping to 0, so onDraw clamps it
            // to the last frame. The sequence runs 0..24 and then back to 0.
            if (pointIndex >= point1Offsets.length) {
                pointIndex = 0;
            } else {
                pointIndex++;
            }

            // When hidden, no new message is posted, so the loop stops until startWaiting runs
            // again.
            if (isShown()) {
                // Lets subclasses widen the button while waiting. The base getMinBtnWidth returns
                // the current minimum, so nothing changes here.
                int minWidth = getMinBtnWidth();
                if (getMinWidth() != minWidth) {
                    logDebug("setMinWidth() " + getMinWidth() + " > " + minWidth);
                    setMinWidth(minWidth);
                }

                // keep animating
                sendEmptyMessageDelayed(1, 60);
                invalidate();
            }
        }

    };

    protected int[] colors;
    private int point1Color, point2Color;

    /**
     * colors holds six levels from transparent to white and is indexed by step / 2.
     */
    public ProgressBarBtn(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = getResources();
        colors = new int[] {
                res.getColor(R.color.transparent),
                res.getColor(R.color.white_20),
                res.getColor(R.color.white_40),
                res.getColor(R.color.white_60),
                res.getColor(R.color.white_80),
                res.getColor(R.color.white),
        };

        float six, eighteen, one;
        six = scaleToText(6);
        eighteen = scaleToText(18);
        one = scaleToText(1);
        point1Offsets = new float[] {
                0, 0, 0, six, scaleToText(8), scaleToText(10),
                scaleToText(11), scaleToText(12), scaleToText(13), scaleToText(14),
                scaleToText(15), scaleToText(16), scaleToText(17), eighteen,
                eighteen, eighteen, eighteen, eighteen,
                eighteen, eighteen, eighteen, eighteen,
                eighteen, eighteen
        };
        point2Offsets = new float[] {
                0, 0, 0, 0, 0, 0,
                0, 0, 0, one, scaleToText(2), scaleToText(3), scaleToText(4), scaleToText(5),
                six, six, six, six,
                six, six, six, six,
                six, six
        };
    }

    /**
     * While animating, 10000 stops the loop and resets pointIndex to -1. The first value from 1 to
     * 9999 that arrives while idle restarts the loop, and other values leave it as it is.
     */
    public void setProgress(int p) {
        if (!enabled) {
            return;
        }

        logDebug("setProgress: " + p);

        if (animating) {
            if (p == 10000) {
                pointIndex = -1;
                animHandler.removeMessages(1);
            } else if (p >= 1 && p < 10000 && pointIndex == -1) {
                pointIndex = 0;
                if (!animHandler.hasMessages(1)) {
                    animHandler.sendEmptyMessageDelayed(1, 60);
                }
            }
        }

        progress = p;
        invalidate();
    }

    protected int getMinBtnWidth() {
        return getMinWidth();
    }

    /**
     * Resets to frame 0 and posts only when no message is pending. A second post would start a
     * second self-reposting loop and double the frame rate.
     */
    public void startWaiting() {
        logDebug("startWaiting()... " + getMinWidth());
        waiting = true;
        drawPoints = animating = true;
        pointIndex = 0;
        if (!animHandler.hasMessages(1)) {
            animHandler.sendEmptyMessageDelayed(1, 60);
        }
        invalidate();
    }

    /**
     * Clears the flags and the pending message without invalidating, so the dots disappear on the
     * next redraw.
     */
    public void stopWaiting() {
        logDebug("stopWaiting()...");
        waiting = false;
        drawPoints = animating = false;
        animHandler.removeMessages(1);
    }

    public boolean isWaiting() {
        return waiting;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animHandler.removeMessages(1);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (waiting) {
            startWaiting();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            if (waiting) {
                startWaiting();
            }
        } else {
            animHandler.removeMessages(1);
        }

    }

    /**
     * Draws the normal text, then a white copy clipped to progressWidth. For example, a width of
     * 300 px at progress 2500 clips to 75 px. The dots sit after the text plus padding, and while
     * enabled they appear only for progress 1..9999.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (enabled && progress <= 0) {
            return;
        }

        // text
        int textWidth = (int) getPaint().measureText(getText().toString());

        // progress
        int h = getMeasuredHeight();
        float progressWidth = getMeasuredWidth() * (progress / 10000.f);

        // make the progress bar text
        Paint paint = new Paint(getPaint());
        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // Centers the font box vertically. With height 100, top -30 and bottom 8: (100 - 8 - 30) /
        // 2 + 30 = 61.
        int baseline = (h - fontMetrics.bottom + fontMetrics.top) / 2
                - fontMetrics.top;
        float left = (getWidth() - textWidth) / 2.f;

        if (enabled) {
            paint.setColor(Color.WHITE);
            canvas.save();
            canvas.clipRect(0, 0, progressWidth, h);
            canvas.drawText(getText().toString(), left, baseline, paint);
            canvas.restore();
        }

        logDebug("textWidth: " + textWidth + ", width: " + getWidth()
                + ", baseline: " + baseline + ", progressWidth: "
                + progressWidth + ", height: " + h + ", mProgress: " + progress
                + ",mDrawPoints: " + drawPoints + ", mAnim: " + animating);

        if (!drawPoints) {
            return;
        }
        if (enabled && (progress < 1 || progress >= 10000)) {
            return;
        }

        float radius = getPointRadius();
        float mPointX1 = textWidth + left + getPointPaddingLeft();

        // Without animation, draws two static dots 12 px apart in the paint's current color.
        if (!animating) {
            canvas.drawCircle(mPointX1, baseline, radius, paint);
            canvas.drawCircle(mPointX1 + 12, baseline, radius, paint);

            return;
        }

        int index1 = pointIndex >= point1Offsets.length ? point1Offsets.length - 1
                : pointIndex;
        int index2 = pointIndex >= point2Offsets.length ? point2Offsets.length - 1
                : pointIndex;
        point1X = point1Offsets[index1];
        point2X = point2Offsets[index2];

        logDebug("mPointIndex: " + pointIndex + ", mPoint1X: " + point1X
                + ", mPoint2X: " + point2X);

        // Halving the step picks the color level. For example, step 8 gives colors[4], which is
        // white 80.
        int point1Index = leftPointSteps[index1] / 2;
        int point2Index = rightPointSteps[index2] / 2;
        point1Color = colors[point1Index];
        point2Color = colors[point2Index];

        paint.setColor(point1Color);
        canvas.drawCircle(point1X + mPointX1, baseline, radius, paint);
        paint.setColor(point2Color);
        canvas.drawCircle(mPointX1 + point2X, baseline, radius, paint);
    }

    /**
     * The radius and padding are 4/54 and 10/54 of the text size, so 54 px text gives a 4 px
     * radius and 10 px of padding.
     */
    protected float getPointRadius() {
        return getTextSize() * 4 / 54f;
    }

    protected float getPointPaddingLeft() {
        return getTextSize() * 10 / 54f;
    }

    /**
     * Scales a size designed for 42 px text. For example, 18 at 63 px text gives 18 * 63 / 42 = 27
     * px.
     */
    protected float scaleToText(float size) {
        return size * getTextSize() / 42;
    }

    protected void logDebug(String m) {
        if (debugEnabled) {
            Logger.logDebugIfEnabled(logTag, m);
        }
    }

}
