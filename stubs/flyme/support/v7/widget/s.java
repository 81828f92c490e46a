/*
 * Stand-in for the vendor's support UI library's linear layout manager (outside code, short name `s`):
 * items one under the other.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class s extends RecyclerView.i {

    public s(Context context) {
    }

    @Override
    protected int layoutChildren(RecyclerView parent, int width) {
        // Lays out every child; the library's manager lays out only children that fit.
        int top = 0;
        for (int index = 0; index < parent.getChildCount(); index++) {
            View child = parent.getChildAt(index);
            if (child.getVisibility() == View.GONE) {
                child.layout(0, top, width, top);
                continue;
            }
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    lp.height >= 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            child.layout(0, top, width, top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
        return top;
    }

    /** Adapter position of the last item that shows at least partly; -1 when none does. */
    public int findLastVisibleItemPosition() {
        for (int index = getChildCount() - 1; index >= 0; index--) {
            if (isChildVisible(index)) {
                return index;
            }
        }
        return -1;
    }
}
