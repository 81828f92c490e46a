/*
 * Stand-in for the vendor's support UI library's MzRecyclerView (outside code): a RecyclerView that
 * tells whether its content fits without scrolling.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class MzRecyclerView extends RecyclerView {

    public MzRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MzRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** True when all items show at once, so the list cannot scroll. */
    public boolean contentFits() {
        return getContentHeight() <= getHeight();
    }
}
