/*
 * Stand-in for the vendor's support UI library's LitePopupContentFrameLayout (outside code): a frame
 * whose height can be capped.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class LitePopupContentFrameLayout extends FrameLayout {
    private int limitHeight = -1;

    public LitePopupContentFrameLayout(Context context) {
        this(context, null);
    }

    public LitePopupContentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The greatest height in pixels; a negative value lifts the cap. */
    public void setLimitHeight(int height) {
        if (limitHeight != height) {
            limitHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (limitHeight >= 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            heightMeasureSpec = mode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(limitHeight, MeasureSpec.AT_MOST)
                    : MeasureSpec.makeMeasureSpec(Math.min(size, limitHeight), mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
