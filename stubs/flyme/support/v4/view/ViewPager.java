/*
 * Stand-in for the vendor's support UI library's ViewPager (outside code): the support ViewPager with
 * timed scrolls to an item, a scroll interpolator, a re-run of the page transformer, and the
 * short names that callers use.
 */
package flyme.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ViewPager extends android.support.v4.view.ViewPager {

    /** Page change listener under its short name. */
    public interface f extends OnPageChangeListener {
    }

    public enum FlipMode {
        FLIP_MODE_DEFAULT
    }

    /** The support pager's own scroll curve, used until another interpolator is set. */
    private static final Interpolator DEFAULT_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    private FlipMode flipMode = FlipMode.FLIP_MODE_DEFAULT;
    private float minAutoFlingDistance = 0.6f;
    private PageTransformer pageTransformer;
    private TimedScroller scroller;
    private float downX;
    private float lastX;
    private float shift;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInterpolator(null);
    }

    /** Scroller whose scrolls take a set duration while one is set. */
    private static class TimedScroller extends Scroller {
        int duration = -1;

        TimedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int d) {
            super.startScroll(startX, startY, dx, dy, duration >= 0 ? duration : d);
        }
    }

    /** Interpolator of programmatic scrolls; null gives the support pager's curve. */
    public void setInterpolator(Interpolator interpolator) {
        TimedScroller next = new TimedScroller(getContext(),
                interpolator != null ? interpolator : DEFAULT_INTERPOLATOR);
        try {
            Field field = android.support.v4.view.ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, next);
            scroller = next;
        } catch (ReflectiveOperationException e) {
            scroller = null;
        }
    }

    public void setFlipMode(FlipMode mode) {
        flipMode = mode;
    }

    public FlipMode getFlipMode() {
        return flipMode;
    }

    /** Fraction of a page that a drag must pass to settle on the next page. */
    public void setMinAutoFlingDistance(float fraction) {
        minAutoFlingDistance = fraction;
    }

    public float getMinAutoFlingDistance() {
        return minAutoFlingDistance;
    }

    /** Hook for subclasses: the drag distance applied for a raw drag of delta pixels. */
    protected float scaleDistance(float delta) {
        return delta;
    }

    /** Hook for subclasses: whether a page follows the current one. */
    protected boolean hasNextItem() {
        return getAdapter() != null && getAdapter().getCount() > getCurrentItem() + 1;
    }

    /**
     * A drag is scaled by scaleDistance and held back from the next page when hasNextItem says
     * there is none; on release, a drag past minAutoFlingDistance of a page settles on the page it
     * goes towards.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = downX;
                shift = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - lastX;
                lastX = ev.getX();
                shift += scaleDistance(dx) - dx;
                if (!hasNextItem() && ev.getX() + shift < downX) {
                    shift = downX - ev.getX();
                }
                break;
            default:
                break;
        }
        ev.offsetLocation(shift, 0);
        int before = getCurrentItem();
        boolean handled = super.onTouchEvent(ev);
        ev.offsetLocation(-shift, 0);
        int action = ev.getActionMasked();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (action == MotionEvent.ACTION_UP && getCurrentItem() == before && width > 0) {
            float dragged = (downX - (ev.getX() + shift)) / width;
            if (dragged >= minAutoFlingDistance && hasNextItem()) {
                setCurrentItem(before + 1, true);
            } else if (-dragged >= minAutoFlingDistance && before > 0) {
                setCurrentItem(before - 1, true);
            }
        }
        return handled;
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        pageTransformer = transformer;
        super.setPageTransformer(reverseDrawingOrder, transformer);
    }

    @Override
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer,
            int pageLayerType) {
        pageTransformer = transformer;
        super.setPageTransformer(reverseDrawingOrder, transformer, pageLayerType);
    }

    /** Applies the page transformer again to every page at its present place. */
    public void refreshPageTransforms() {
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        if (pageTransformer == null || width <= 0) {
            return;
        }
        int scrollX = getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.isDecor) {
                continue;
            }
            float position = (child.getLeft() - scrollX - getPaddingLeft()) / (float) width;
            pageTransformer.transformPage(child, position);
        }
    }

    /** Moves to the item, animated or at once. */
    public void switchToItem(int item, boolean smooth) {
        setCurrentItem(item, smooth);
    }

    /** Animates to the item over the given milliseconds. */
    public void scrollToItem(int item, int durationMs) {
        smoothScrollToItem(item, durationMs);
    }

    /** Animates to the item over the given milliseconds. */
    public void smoothScrollToItem(int item, int durationMs) {
        if (scroller != null) {
            scroller.duration = durationMs;
        }
        try {
            setCurrentItem(item, true);
        } finally {
            if (scroller != null) {
                scroller.duration = -1;
            }
        }
    }

    // Short names.
    public void a(f listener) {
        addOnPageChangeListener(listener);
    }

    public void a(int item, boolean smooth) {
        setCurrentItem(item, smooth);
    }

    public void a(int item, int durationMs) {
        smoothScrollToItem(item, durationMs);
    }
}
