/*
 * Stand-in for the vendor's support UI library's StaggeredGridLayoutManager (outside code): items in
 * columns of equal width, each item going to the shortest column.
 */
package flyme.support.v7.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * The orientation argument is ignored, so the columns always stack items vertically, unlike the
 * library's class, which can also lay out horizontally.
 */
public class StaggeredGridLayoutManager extends RecyclerView.i {
    public static final int VERTICAL = 1;

    private final int spanCount;
    private int[] spanOf = new int[0];

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }

    @Override
    protected int layoutChildren(RecyclerView parent, int width) {
        int columnWidth = width / spanCount;
        int[] heights = new int[spanCount];
        spanOf = new int[parent.getChildCount()];
        for (int index = 0; index < parent.getChildCount(); index++) {
            int span = 0;
            for (int c = 1; c < spanCount; c++) {
                if (heights[c] < heights[span]) {
                    span = c;
                }
            }
            View child = parent.getChildAt(index);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int height = 0;
            if (child.getVisibility() != View.GONE) {
                child.measure(View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY),
                        lp.height >= 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height = child.getMeasuredHeight();
            }
            int left = span * columnWidth;
            child.layout(left, heights[span], left + columnWidth, heights[span] + height);
            heights[span] += height;
            spanOf[index] = span;
        }
        int max = 0;
        for (int h : heights) {
            max = Math.max(max, h);
        }
        return max;
    }

    /** For each column, the adapter position of its last item that shows; -1 for none. */
    public int[] findLastVisibleItemPositions(int[] into) {
        int[] result = into != null && into.length >= spanCount ? into : new int[spanCount];
        for (int c = 0; c < spanCount; c++) {
            result[c] = -1;
        }
        for (int index = 0; index < getChildCount() && index < spanOf.length; index++) {
            if (isChildVisible(index)) {
                result[spanOf[index]] = index;
            }
        }
        return result;
    }
}
