/*
 * Stand-in for the vendor's support UI library's RecyclerView (outside code): a vertical list that
 * makes one view per adapter item, has a layout manager place them, scrolls by drag and fling,
 * and tells scroll listeners of scrolls and scroll state changes (0 idle, 1 dragging,
 * 2 settling). It does not recycle views. Short names: a_2 adapter, i layout manager, m scroll
 * listener.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a view for every adapter item at once in rebuild and lays them all out, so child indexes
 * equal adapter positions; the library's RecyclerView creates views only for items near the
 * screen. There is no edge glow at the scroll ends and no nested scrolling.
 */
public class RecyclerView extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /** The adapter: the item count and a view for each item. */
    public static abstract class a_2 {
        private RecyclerView host;

        public abstract int getItemCount();

        public abstract View onCreateItemView(ViewGroup parent, int position);

        public void notifyDataSetChanged() {
            if (host != null) {
                host.rebuild();
            }
        }
    }

    /** The layout manager: places the item views and gives the content height. */
    public static abstract class i {
        RecyclerView recyclerView;

        /** Lays out the children of the view in the given width; returns the content height. */
        protected abstract int layoutChildren(RecyclerView parent, int width);

        public int getChildCount() {
            return recyclerView != null ? recyclerView.getChildCount() : 0;
        }

        /** Whether the child at the index shows at least partly in the view. */
        protected boolean isChildVisible(int index) {
            View child = recyclerView.getChildAt(index);
            int top = recyclerView.getScrollY();
            return child.getBottom() > top && child.getTop() < top + recyclerView.getHeight();
        }
    }

    /** Scroll listener. */
    public static abstract class m {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    private final List<m> scrollListeners = new ArrayList<>();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private a_2 adapter;
    private i layoutManager;
    private boolean hasFixedSize;
    private int contentHeight;
    private int scrollState = SCROLL_STATE_IDLE;
    private VelocityTracker velocityTracker;
    private float lastY;
    private float downY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    /**
     * A null manager throws here when its back reference is set, whereas the library's
     * RecyclerView accepts null to remove the layout manager.
     */
    public void setLayoutManager(i manager) {
        layoutManager = manager;
        manager.recyclerView = this;
        requestLayout();
    }

    public i getLayoutManager() {
        return layoutManager;
    }

    public void setHasFixedSize(boolean fixed) {
        // The flag is only stored and read back; unlike the library, it never changes when adapter
        // changes request a layout.
        hasFixedSize = fixed;
    }

    public boolean hasFixedSize() {
        return hasFixedSize;
    }

    public void setAdapter(a_2 adapter) {
        this.adapter = adapter;
        // A null adapter throws here, whereas the library's RecyclerView accepts null to clear the
        // list.
        adapter.host = this;
        rebuild();
    }

    public a_2 getAdapter() {
        return adapter;
    }

    public void addOnScrollListener(m listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(m listener) {
        scrollListeners.remove(listener);
    }

    public int getScrollState() {
        return scrollState;
    }

    /** Height of all items as laid out. */
    public int getContentHeight() {
        return contentHeight;
    }

    void rebuild() {
        removeAllViews();
        if (adapter != null) {
            for (int p = 0; p < adapter.getItemCount(); p++) {
                View view = adapter.onCreateItemView(this, p);
                if (view.getLayoutParams() == null) {
                    view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT));
                }
                addView(view);
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified height measures as 0, so a wrap-content list in a scrolling parent gets
        // no height; the library lets the layout manager measure the children in that case.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 0 : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentHeight = layoutManager != null ? layoutManager.layoutChildren(this, r - l) : 0;
        scrollTo(0, clamp(getScrollY()));
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - getHeight());
    }

    private int clamp(int y) {
        return Math.max(0, Math.min(y, maxScroll()));
    }

    @Override
    public void scrollBy(int x, int y) {
        int before = getScrollY();
        scrollTo(0, clamp(before + y));
        int dy = getScrollY() - before;
        if (dy != 0) {
            for (m listener : new ArrayList<>(scrollListeners)) {
                listener.onScrolled(this, 0, dy);
            }
        }
    }

    private void setScrollState(int state) {
        if (state != scrollState) {
            scrollState = state;
            for (m listener : new ArrayList<>(scrollListeners)) {
                listener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return Math.max(contentHeight, getHeight());
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return getScrollY();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            lastY = downY;
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return Math.abs(ev.getY() - downY) > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (scrollState != SCROLL_STATE_DRAGGING && Math.abs(ev.getY() - downY) > touchSlop) {
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    scrollBy(0, (int) (lastY - ev.getY()));
                }
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                float vy = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(vy) > minFling && maxScroll() > 0) {
                    scroller.fling(0, getScrollY(), 0, (int) -vy, 0, 0, 0, maxScroll());
                }
                if (!scroller.isFinished() && scroller.getFinalY() != getScrollY()) {
                    setScrollState(SCROLL_STATE_SETTLING);
                    postInvalidateOnAnimation();
                } else {
                    scroller.abortAnimation();
                    setScrollState(SCROLL_STATE_IDLE);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollBy(0, scroller.getCurrY() - getScrollY());
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }
}
