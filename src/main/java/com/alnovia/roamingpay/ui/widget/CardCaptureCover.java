/*
 * Draws a mask over a preview that leaves a clear rectangle in the middle, with L-shaped corner
 * marks at its corners. setBorderSize sets the thickness of the side bands and the top and bottom
 * bands and redraws. onDraw fills the four bands with the background color, then draws the corner
 * marks inside the clear rectangle with the border color.
 */
package com.alnovia.roamingpay.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alnovia.auth.Logger;
import com.alnovia.roamingpay.R;

public class CardCaptureCover extends View {
    private static final String TAG = "CardCaptureCover";

    /**
     * Thickness of the left and right bands in pixels; 0 until setBorderSize is called, so nothing
     * is masked on the sides before then.
     */
    private float horizontalBorderWidth;
    private float verticalBorderWidth;

    /**
     * Thickness and arm length of the corner marks, read from dimension resources in the
     * constructor.
     */
    private int borderWidth;
    private int borderLength;
    private int borderColor;
    private int backgroundColor;

    public CardCaptureCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderWidth = getResources().getDimensionPixelSize(R.dimen.photo_capture_preview_card_border_width);
        borderLength = getResources().getDimensionPixelSize(R.dimen.photo_capture_preview_card_border_len);
        borderColor = getResources().getColor(R.color.photo_capture_preview_border);
        backgroundColor = getResources().getColor(R.color.photo_capture_preview_background);
    }

    public float getHorizontalBorderWidth() {
        return horizontalBorderWidth;
    }

    /**
     * width applies to both the left and right bands and height to both the top and bottom bands;
     * on a 1080×1920 view, setBorderSize(90, 600) leaves a 900×720 clear area.
     */
    public void setBorderSize(float width, float height) {
        Logger.logDebugIfEnabled(TAG, "update: " + width + "×" + height);
        horizontalBorderWidth = width;
        verticalBorderWidth = height;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger.logDebugIfEnabled(TAG, "onDraw() width: " + getWidth() + " height: " + getHeight());
        // A new Paint is made on every draw; the same object is recolored for the corner marks
        // below.
        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);

        //left
        canvas.drawRect(0, 0,
                horizontalBorderWidth, getHeight()
                , paint);
        //right
        canvas.drawRect(getWidth() - horizontalBorderWidth, 0,
                getWidth(), getHeight()
                , paint);
        //top
        canvas.drawRect(0, 0, getWidth(), verticalBorderWidth, paint);
        //bottom
        canvas.drawRect(0, getHeight() - verticalBorderWidth, getWidth(), getHeight(), paint);

        // draw corner
        float left = horizontalBorderWidth;
        // These are the inner edges of the clear rectangle; every mark starts at them and extends
        // inward.
        float top = verticalBorderWidth;
        float right = getWidth() - horizontalBorderWidth;
        float bottom = getHeight() - verticalBorderWidth;

        // The first four rects are the vertical arms (borderWidth wide, borderLength tall) and the
        // last four the horizontal arms; each pair overlaps in a borderWidth square at its corner.
        paint.setColor(borderColor);
        // 左上
        canvas.drawRect(left, top, left + borderWidth, top + borderLength, paint);

        // 左下
        canvas.drawRect(left, bottom - borderLength, left + borderWidth, bottom, paint);

        // 右上
        canvas.drawRect(right - borderWidth, top, right, top + borderLength, paint);

        // 右下
        canvas.drawRect(right - borderWidth, bottom - borderLength, right, bottom, paint);

        // 左上
        canvas.drawRect(left, top, left + borderLength, top + borderWidth, paint);

        // 右上
        canvas.drawRect(right - borderLength, top, right, top + borderWidth, paint);

        // 左下
        canvas.drawRect(left, bottom - borderWidth, left + borderLength, bottom, paint);

        // 右下
        canvas.drawRect(right - borderLength, bottom - borderWidth, right, bottom, paint);
    }

}
