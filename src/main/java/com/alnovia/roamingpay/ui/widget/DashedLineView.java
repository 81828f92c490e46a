/*
 * Draws a horizontal line, dashed when both a dash and a gap length are set, optionally with a
 * filled circle at each end. The constructor reads sizes, colors and the circle switch from the
 * DashedLine styleable and prepares the line paint once; onDraw picks one of two layouts from
 * showEndCircles.
 */
package com.alnovia.roamingpay.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alnovia.roamingpay.R;

public class DashedLineView extends View {
    private Paint linePaint;
    private DashPathEffect dashPathEffect;

    private int dashLength;
    private int gapLength;
    private int lineColor;
    private int circleColor;
    private boolean showEndCircles;

    public DashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DashedLine);
        // Indices 0 to 4 are attribute positions in R.styleable.DashedLine; missing dimensions
        // default to 0.
        dashLength = typedArray.getDimensionPixelSize(0, 0);
        gapLength = typedArray.getDimensionPixelSize(1, 0);
        lineColor = typedArray.getColor(4, 1073741823);
        circleColor = typedArray.getColor(2
                , context.getResources().getColor(R.color.order_item_divider_lr_half_circle));
        showEndCircles = typedArray.getBoolean(3, false);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
        // If either length is 0 no path effect is set and the line is solid. The array repeats one
        // dash and gap pair, and the phase of 1 shifts the pattern by one pixel.
        if (dashLength > 0 && gapLength > 0) {
            dashPathEffect = new DashPathEffect(new float[]{dashLength, gapLength, dashLength, gapLength}, 1);
            linePaint.setPathEffect(dashPathEffect);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        if (showEndCircles) {
            super.onDraw(canvas);
            // Circles are centered on the left and right edges, so only their inner halves fall
            // inside the view.
            int circleRadius = 9;
            int height = getHeight();
            int mid = height / 2;
            // startX is 9 (the radius) when dashLength is 0 and 26 otherwise; the line runs from
            // startX to width - startX along the vertical middle.
            int startX = dashLength == 0 ? (circleRadius) * 2 / 2 : 26;
            Paint circlePaint = new Paint();
            circlePaint.setColor(circleColor);
            canvas.drawCircle(0, mid, circleRadius, circlePaint);
            canvas.drawCircle(width, mid, circleRadius, circlePaint);
            linePaint.setStrokeWidth(2);
            canvas.drawLine(startX, mid, width - startX, mid, linePaint);
        } else {
            super.onDraw(canvas);
            linePaint.setStrokeWidth(2);
            // Without circles the line lies at y = 0 with a 2 pixel stroke centered there, so
            // about half of it falls above the view.
            canvas.drawLine(0, 0, width, 0, linePaint);
        }
    }
}
