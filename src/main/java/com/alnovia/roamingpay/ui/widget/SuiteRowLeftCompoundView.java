/*
 * Draws a filled, anti-aliased dot with a 4-pixel radius centred in the view. Its colour is read
 * from text_color_black once, in the constructor.
 */
package com.alnovia.roamingpay.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alnovia.roamingpay.R;

public class SuiteRowLeftCompoundView extends View {
    private Paint paint;
    private int textColor;

    public SuiteRowLeftCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.textColor = getResources().getColor(R.color.text_color_black);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.textColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division sets the centre. For example, a width of 9 gives x = 4.
        canvas.drawCircle((float) (getWidth() / 2), (float) (getHeight() / 2), 4.0f, this.paint);
    }
}
