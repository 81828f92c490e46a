/*
 * Hosts a sheet of stacked children that slides vertically, by direct drag or by nested scrolling
 * from a scrollable child, and settles at one of three offsets: TOP at minus uncollapsibleHeight,
 * MIDDLE at zero and BOTTOM at maxScrollOffset. onMeasure derives those heights from the children,
 * onLayout stacks the children up from the bottom edge shifted by scrollOffset, and moves during
 * gestures and animations go through scrollByDelta, which shifts children in place and updates
 * scrollOffset. Touch and nested-scroll callbacks feed deltas to consumeScroll, which clamps and
 * damps them. At gesture end resolveSettleState or computeStateForFling picks a state, and
 * setStateAndAnimate reaches it through the OverScroller stepped by computeScroll. The style field
 * uses the same three constants to limit which states gestures may reach.
 */
package flyme.support.v7.widget;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AnimationUtils;
import android.widget.OverScroller;
import flyme.support.v7.app.DismissCallbacks;
import flyme.support.v7.appcompat.R;

/**
 * A nested scrolling parent that lets its content be dragged and flung between states.
 */

public class PopupNestedScrollingLayout extends ViewGroup implements NestedScrollingParent {
    /**
     * State constants, also used for style. Their offsets come from setStateAndAnimate: TOP is
     * -uncollapsibleHeight, which onLayout turns into a first-child top at the measured bottom
     * edge; MIDDLE is 0; BOTTOM is maxScrollOffset, the most raised position.
     */
    public final static int BOTTOM = 0;
    public final static int MIDDLE = 1;
    public final static int TOP = 2;

    /**
     * Damping range for dampScrollDelta: once a damped offset is this many pixels from its
     * reference, further movement away is zeroed.
     */
    private int overScrollDistance;
    /**
     * Distance, less touchSlop, that shouldDismiss requires before a release can dismiss.
     */
    private int dismissTriggerDistance;
    /**
     * Minimum distance from the current state's offset that resolveSettleState needs before
     * changing state.
     */
    private int scrollDownThreshold;
    /**
     * uncollapsibleHeight and maxScrollOffset are recomputed on every measure; childOffset is the
     * shift currently applied to alignParentBottom children, kept so onLayout can reapply it.
     */
    private int topPadding, middleStateHeight, uncollapsibleHeight, maxScrollOffset, childOffset;
    /**
     * Uses the state constants; the default 0 is BOTTOM.
     */
    private int style = 0;
    /**
     * Starts at MIDDLE, so the first measure snaps scrollOffset to 0.
     */
    private int state = MIDDLE;
    /**
     * Offset of the stacked children from their MIDDLE position; positive raises them, negative
     * lowers them.
     */
    private int scrollOffset = 0;
    private int maxHeight;

    /**
     * State chosen by a nested fling, or -1 for none; onStopNestedScroll uses it unless it is -1
     * or TOP.
     */
    private int pendingState;
    private boolean isDragging;
    /**
     * Set once a nested scroll in this gesture went to the child instead of the sheet; it then
     * blocks later pull-downs from moving the sheet and from settling to TOP.
     */
    private boolean hasNestedScrolled;
    /**
     * Whether ACTION_DOWN landed on a child; onTouchEvent drags the sheet only then and otherwise
     * treats the release as a touch outside.
     */
    private boolean hasTouchTarget;
    private boolean interceptDisabled;
    private boolean scrollToDismissEnabled = true;
    private boolean dismissOnTouchOutside = true;
    /**
     * dismissed blocks shouldDismiss after notifyDismissed; dismissPosted limits postDismiss to
     * one post. Both reset on ACTION_DOWN.
     */
    private boolean dismissed = false;
    private boolean dismissPosted = false;

    private float lastTouchY;
    private float initialTouchY;
    private final float minFlingVelocity;
    /**
     * abandonVelocity is compared in computeStateForFling against velocities in pixels per second.
     */
    private float abandonVelocity, flingDownVelocity;

    private int touchSlop;

    /**
     * Curve for dampScrollDelta: the higher its value at the offset's ratio of overScrollDistance,
     * the less of each delta is kept.
     */
    private TimeInterpolator interpolator = PathInterpolatorCompat.create(0.12f, 0.00f, 0.33f, 1.00f);
    private final OverScroller scroller;
    private final VelocityTracker velocityTracker;
    private View touchTarget;
    private ScrollListener scrollListener;
    private DismissCallbacks.OnDismissedListener onDismissedListener;
    /**
     * Posted by postDismiss so the listener runs from the view's message queue rather than inside
     * the touch handling.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDismissed();
        }
    };

    public PopupNestedScrollingLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupNestedScrollingLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // maxHeight defaults to -1, which onMeasure reads as no limit; topPadding is added to the
        // system top inset only in portrait.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PopupNestedScrollingLayout, defStyleAttr, 0);
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.PopupNestedScrollingLayout_mzLayoutMaxHeight, -1);
        topPadding = typedArray.getDimensionPixelSize(R.styleable.PopupNestedScrollingLayout_mzTopPadding, getResources().getDimensionPixelSize(R.dimen.mz_lite_popup_padding_top));
        typedArray.recycle();
        // Drives settle animations, stepped frame by frame in computeScroll.
        scroller = new OverScroller(context, AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_quint));
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        abandonVelocity = getResources().getDimensionPixelSize(R.dimen.mz_config_popup_nested_scroll_abandon_velocity);
        flingDownVelocity = getResources().getDimensionPixelSize(R.dimen.mz_config_popup_nested_fling_down_velocity);
        velocityTracker = VelocityTracker.obtain();
        // Lets children draw inside the padding area as they slide across it.
        setClipToPadding(false);
        touchSlop = configuration.getScaledTouchSlop();
        overScrollDistance = context.getResources().getDimensionPixelSize(R.dimen.mz_lite_popup_over_scroll_distance);
        dismissTriggerDistance = context.getResources().getDimensionPixelSize(R.dimen.mz_lite_popup_dismiss_triggered_distance);
        scrollDownThreshold = context.getResources().getDimensionPixelSize(R.dimen.mz_lite_popup_scroll_down_threshold);
        middleStateHeight = context.getResources().getDimensionPixelSize(R.dimen.mz_lite_popup_middle_state_height);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        requestLayout();
        // Re-reads the horizontal padding for the new configuration; top and bottom padding are
        // kept, the top being set by onApplyWindowInsets.
        int padding = getResources().getDimensionPixelOffset(R.dimen.mz_lite_popup_padding_horizontal);
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // From API 20 on, the system top inset becomes top padding, plus topPadding in portrait,
        // and the top inset is removed from the returned insets; older releases return them
        // untouched.
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.KITKAT_WATCH) {
            Configuration config = getResources().getConfiguration();
            int paddingTop = insets.getSystemWindowInsetTop();
            if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                paddingTop += topPadding;
            }
            setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());

            // API 29 and later shrink the insets by the top amount; earlier releases rebuild them
            // with a zero top.
            if (sdk >= Build.VERSION_CODES.Q) {
                return insets.inset(0, insets.getSystemWindowInsetTop(), 0, 0);
            } else {
                return insets.replaceSystemWindowInsets(
                        insets.getSystemWindowInsetLeft(),
                        0,
                        insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetBottom());
            }
        }
        return insets;
    }

    /**
     * set maximum height of this view
     *
     * @param maxHeight maximum height
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnDismissedListener(DismissCallbacks.OnDismissedListener listener) {
        onDismissedListener = listener;
    }

    public void setUncollapsibleHeight(int height) {
        // Sets middleStateHeight, the cap onMeasure puts on uncollapsibleHeight; the getter
        // returns the capped result of the next measure.
        middleStateHeight = height;
        requestLayout();
    }

    public int getUncollapsibleHeight() {
        // Value from the last onMeasure, zero before the first.
        return uncollapsibleHeight;
    }

    /**
     * @return the current scroll offset of this view
     */
    public int getCurrentScrollY() {
        return scrollOffset;
    }

    @Override
    public void computeScroll() {
        // Each frame applies the scroller's current Y through scrollToOffset, so children and the
        // scroll listener follow the animation, and invalidates until it ends.
        if (scroller.computeScrollOffset()) {
            scrollToOffset(scroller.getCurrY());
            if (!scroller.isFinished()) {
                invalidate();
            } else if (state == TOP) {
                if (onDismissedListener != null) {
                    onDismissedListener.onDismissed(false);
                }
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes) {
        // Each nested gesture starts with no fling state; only vertical scrolls are accepted.
        pendingState = -1;
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // Positive dy raises the sheet: the parent takes it first while below maxScrollOffset, or
        // for MIDDLE style only while below zero. A downward dy is taken only when the child is at
        // its top and no scroll has gone to the child yet. Example: at offset 200 of max 500, dy
        // 30 is consumed here and the child does not scroll.
        final boolean hasRange = dy > 0 && ((scrollOffset < maxScrollOffset && style != MIDDLE) || (scrollOffset < 0 && style == MIDDLE));
        final boolean atTop = dy < 0 && !target.canScrollVertically(-1);
        if (hasRange || (atTop && !hasNestedScrolled)) {
            consumed[1] = consumeScroll(dy, true);
        } else {
            if (dy != 0) {
                // Any nonzero scroll left to the child marks the gesture, so later pull-downs stay
                // with the child.
                hasNestedScrolled = true;
            }
        }
    }

    @Override
    public void onStopNestedScroll(@NonNull View target) {
        // A running animation means onNestedPreFling already chose a state, so nothing is
        // resettled.
        if (scroller.isFinished()) {
            int nextState = resolveSettleState(state);
            // A fling state is kept unless it is TOP; otherwise the position decides through
            // resolveSettleState.
            int finalState = pendingState == -1 || pendingState == TOP ? nextState : pendingState;
            setStateAndAnimate(finalState);
            dismissIfNeeded();
        }
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        // Once fully raised and not past the dismiss distance, the child flings on its own.
        boolean consumed = scrollOffset < maxScrollOffset || shouldDismiss();
        if (!consumed) {
            return false;
        }
        boolean canScrollUp = target.canScrollVertically(-1);
        // Negative velocity scrolls content back toward its start; at BOTTOM a child with room to
        // scroll up keeps that fling.
        if (velocityY < 0 && canScrollUp && state == BOTTOM) {
            return false;
        }
        // Slow flings are swallowed, and onStopNestedScroll then settles by position.
        if (!isFastFling(velocityY)) {
            return true;
        }
        // Nested fling velocity has the opposite sign to VelocityTracker's, so it is negated to
        // match onTouchEvent's call, where positive means downward.
        pendingState = computeStateForFling(state, -velocityY);
        if (state != pendingState) {
            setStateAndAnimate(pendingState);
            consumed = true;
        } else {
            // Same state: the child gets the fling unless it is already at its top.
            consumed = !canScrollUp;
        }
        return consumed;
    }

    /**
     * calculate the next state for current fling velocity is given
     */
    private int computeStateForFling(int currentState, float scrolledY) {
        // Picks a state from the fling direction, positive scrolledY meaning downward, and from
        // where scrollOffset lies.
        if (!scrollToDismissEnabled && style != BOTTOM) {
            return currentState;
        }
        // Offsets in [-uncollapsibleHeight, 0) lie between TOP and MIDDLE.
        if (scrollOffset >= -uncollapsibleHeight && scrollOffset < 0) {
            if (style == MIDDLE) {
                if (scrolledY > 0) {
                    return TOP;
                } else {
                    return MIDDLE;
                }
            } else if (scrolledY < 0 || !scrollToDismissEnabled) {
                // An upward fling from BOTTOM that reached this band and is faster than
                // abandonVelocity returns to BOTTOM; slower ones stop at MIDDLE.
                if (scrolledY < -abandonVelocity && currentState == BOTTOM) {
                    return BOTTOM;
                } else {
                    return MIDDLE;
                }
            } else {
                return TOP;
            }
        } else {
            // At or above MIDDLE's offset, or below TOP's: TOP style goes TOP on a downward fling
            // and BOTTOM otherwise; other styles go BOTTOM only for an upward fling in BOTTOM
            // style.
            if (style == TOP) {
                if (scrolledY > 0) {
                    return TOP;
                } else {
                    return BOTTOM;
                }
            } else {
                if (scrolledY < 0 && style == BOTTOM) {
                    return BOTTOM;
                } else {
                    return MIDDLE;
                }
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        final int action = motionEvent.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture clears drag, dismiss and nested-scroll flags and remembers the
                // topmost child under the finger.
                resetTouchState();
                initialTouchY = motionEvent.getY();
                lastTouchY = motionEvent.getY();
                touchTarget = findChildAt(this, motionEvent.getX(), initialTouchY);
                hasTouchTarget = touchTarget != null;
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                clearPendingTouch();
                break;
            }

            case MotionEvent.ACTION_MOVE:
                float dy = motionEvent.getY() - initialTouchY;
                // The layout takes the gesture only when the touched child's subtree has nothing
                // vertically scrollable and the finger moved beyond touchSlop from where it went
                // down; scrollable content is left to nested scrolling.
                if (!isDragging && touchTarget != null && !canNestedScroll(touchTarget, true) && Math.abs(dy) > touchSlop) {
                    isDragging = true;
                }
                lastTouchY = motionEvent.getY();
                break;
        }
        return isDragging && !interceptDisabled;
    }

    /**
     * Returns true when any descendant can scroll vertically either way, searching depth first
     * from the last child; with detecting false the view itself is not tested, only its
     * descendants.
     */
    protected boolean canNestedScroll(View touchedView, boolean detecting) {

        if (touchedView instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) touchedView;
            final int scrollX = viewGroup.getScrollX();
            final int scrollY = viewGroup.getScrollY();
            final int count = viewGroup.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                final View child = viewGroup.getChildAt(i);
                if (canNestedScroll(child, true)) {
                    return true;
                }
            }
        }
        return detecting && (touchedView.canScrollVertically(-1) || touchedView.canScrollVertically(1));
    }

    private void resetTouchState() {
        this.isDragging = false;
        this.dismissed = false;
        this.interceptDisabled = false;
        this.dismissPosted = false;
        this.hasNestedScrolled = false;
        this.pendingState = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Every event feeds the tracker, which is cleared after release, so velocity covers only
        // this gesture.
        velocityTracker.addMovement(motionEvent);
        final int action = motionEvent.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (hasTouchTarget) {
                    // Delta since the last event, negated so a downward finger move lowers the
                    // sheet toward TOP. Example: lastTouchY 300 and y 320 give consumeScroll(-20).
                    float dy = motionEvent.getY() - lastTouchY;
                    lastTouchY = motionEvent.getY();
                    consumeScroll((int) (-dy), false);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (hasTouchTarget) {
                    // Pixels per second, positive for downward movement, the unit minFlingVelocity
                    // and abandonVelocity are compared in.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityY = velocityTracker.getYVelocity();
                    if (isFastFling(velocityY)) {
                        int nextState = computeStateForFling(state, velocityY);
                        setStateAndAnimate(nextState);
                    } else {
                        setStateAndAnimate(resolveSettleState(state));
                    }
                    // Runs after the new state is set but while scrollOffset still holds the
                    // release position.
                    dismissIfNeeded();
                } else {
                    // A gesture that began on no child dismisses with onDismissed(true) when
                    // enabled, in landscape or while in MIDDLE.
                    boolean pass = dismissOnTouchOutside && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || state == MIDDLE);
                    if (onDismissedListener != null && pass) {
                        onDismissedListener.onDismissed(true);
                    }
                }
                velocityTracker.clear();
                break;
        }
        // Always true so the rest of the gesture keeps arriving here.
        return true;
    }

    private void clearPendingTouch() {
    }


    private void dismissIfNeeded() {
        // Only with scroll-to-dismiss disabled does a long drag dismiss here; with it enabled,
        // dismissal comes from an animation ending in TOP.
        if (onDismissedListener != null && !scrollToDismissEnabled && shouldDismiss()) {
            postDismiss();
        }
    }

    private boolean shouldDismiss() {
        // MIDDLE style or state measures the pull below zero; TOP style measures distance from
        // maxScrollOffset either way. Example: trigger 100 and touchSlop 8 need an offset of -92
        // or lower.
        if (style == MIDDLE || state == MIDDLE) {
            return scrollOffset <= -(dismissTriggerDistance - touchSlop) && !dismissed;
        } else if (style == TOP) {
            return Math.abs(scrollOffset - maxScrollOffset) >= (dismissTriggerDistance - touchSlop) && !dismissed;
        }
        return false;
    }

    /**
     * resolve the state for user action
     */
    private int resolveSettleState(int currentState) {
        // With scroll-to-dismiss disabled, only BOTTOM style may change state by position.
        if (!scrollToDismissEnabled && style != BOTTOM) {
            return currentState;
        }
        // expectState holds the current state's offset, not a state.
        int expectState;
        if (currentState == BOTTOM) {
            expectState = maxScrollOffset;
        } else if (currentState == MIDDLE) {
            expectState = 0;
        } else {
            expectState = -uncollapsibleHeight;
        }
        // Positive settleOffset means the sheet sits above its state's offset. Example:
        // maxScrollOffset 500, threshold 50, state BOTTOM: offset 420 gives -80, and 80 > 50
        // settles MIDDLE; offset -60 gives 560 > 550 and settles TOP when allowed.
        final int settleOffset = scrollOffset - expectState;
        final int absOffset = Math.abs(settleOffset);
        if (settleOffset > 0) {
            if (currentState == TOP) {
                // From TOP, raising past MIDDLE's offset by more than the threshold goes straight
                // to BOTTOM.
                if (absOffset > uncollapsibleHeight + this.scrollDownThreshold) {
                    return BOTTOM;
                } else if (absOffset > this.scrollDownThreshold) {
                    return MIDDLE;
                } else {
                    return TOP;
                }
            } else if (currentState == MIDDLE) {
                // Only BOTTOM style may be raised from MIDDLE to BOTTOM.
                if (absOffset > this.scrollDownThreshold && style == BOTTOM) {
                    return BOTTOM;
                }
                return MIDDLE;
            } else {
                return BOTTOM;
            }
        } else {
            if (currentState == BOTTOM) {
                if (style == TOP) {
                    // TOP style has no MIDDLE here: it goes to TOP or back to BOTTOM.
                    return absOffset > this.scrollDownThreshold && scrollToDismissEnabled ? TOP : BOTTOM;
                } else if (absOffset > maxScrollOffset + this.scrollDownThreshold && scrollToDismissEnabled && !hasNestedScrolled) {
                    return TOP;
                }
                if (absOffset > this.scrollDownThreshold) {
                    return MIDDLE;
                }
                return BOTTOM;
            } else if (currentState == MIDDLE) {
                if (absOffset > this.scrollDownThreshold && scrollToDismissEnabled && !hasNestedScrolled) {
                    return TOP;
                }
                return MIDDLE;
            } else {
                return TOP;
            }
        }
    }

    private void setStateAndAnimate(int state) {
        // Stored before animating, so computeScroll's TOP check and later settle decisions see the
        // target state.
        this.state = state;
        switch (state) {
            case TOP:
                smoothScrollTo(-uncollapsibleHeight);
                break;
            case MIDDLE:
                smoothScrollTo(0);
                break;
            case BOTTOM:
                smoothScrollTo(maxScrollOffset);
                break;
        }
    }


    private void snapToStateOffset() {
        // Sets scrollOffset without moving children or notifying the listener; onMeasure relies on
        // the following onLayout to place children from it.
        scroller.abortAnimation();
        switch (state) {
            case TOP:
                scrollOffset = -uncollapsibleHeight;
                break;
            case MIDDLE:
                scrollOffset = 0;
                break;
            case BOTTOM:
                scrollOffset = maxScrollOffset;
                break;
        }
        invalidate();
    }

    private void setStateAndSnap(int state) {
        // Moves children at once through scrollToOffset, notifying the listener, with no
        // animation.
        this.state = state;
        switch (state) {
            case TOP:
                scrollToOffset(-uncollapsibleHeight);
                break;
            case MIDDLE:
                scrollToOffset(0);
                break;
            case BOTTOM:
                scrollToOffset(maxScrollOffset);
                break;
        }
    }

    private void smoothScrollTo(int offset) {
        // Starts from the current offset, so an interrupted animation continues from wherever the
        // children are.
        if (scrollOffset == offset) {
            return;
        }
        scroller.abortAnimation();
        scroller.startScroll(0, scrollOffset, 0, offset - scrollOffset);
        invalidate();
    }

    private int consumeScroll(int dy, boolean fromNestedScroll) {
        // Never raises past maxScrollOffset. Example: offset 480, max 500 and dy 50 become dy 20,
        // which is also what a nested caller sees as consumed.
        if (scrollOffset + dy > maxScrollOffset) {
            dy = maxScrollOffset - scrollOffset;
        }

        // With dismiss enabled, damping applies to downward moves at or below MIDDLE once the
        // child has scrolled, and to raising a MIDDLE-style sheet by direct touch.
        if (scrollToDismissEnabled) {
            if (hasNestedScrolled && dy < 0 && scrollOffset <= 0) {
                dy = dampScrollDelta(dy, scrollOffset);
            } else if (style == MIDDLE && dy > 0 && !fromNestedScroll) {
                dy = dampScrollDelta(dy, scrollOffset);
            }
        } else {
            // With it disabled, MIDDLE style is damped relative to 0, TOP style relative to
            // maxScrollOffset, and other styles only when lowering in MIDDLE state.
            if (style == MIDDLE && (dy < 0 || !fromNestedScroll)) {
                dy = dampScrollDelta(dy, scrollOffset);
            } else if (style == TOP && (dy < 0 || !fromNestedScroll)) {
                dy = dampScrollDelta(dy, scrollOffset - maxScrollOffset);
            } else if (state == MIDDLE && dy < 0) {
                dy = dampScrollDelta(dy, scrollOffset);
            }
        }

        // A drag takes over from any running settle animation.
        scroller.abortAnimation();
        scrollByDelta(dy);
        return dy;
    }


    private int dampScrollDelta(int dy, int scrollOffset) {
        // The scrollOffset parameter is the distance from the reference offset. Moving further
        // away in MIDDLE or BOTTOM state is scaled by one minus the interpolated ratio to
        // overScrollDistance, kept at least 1 pixel, and stopped at overScrollDistance; moving
        // back, or in TOP state, is halved by integer division. Example: distance 100, offset -100
        // and dy -5 give 0; dy 3 back toward zero gives 1.
        int distance = overScrollDistance;
        if (scrollOffset == 0 || distance == 0) {
            return dy;
        }
        if ((state == MIDDLE && scrollOffset * dy > 0) || (state == BOTTOM && scrollOffset * dy > 0)) {
            float ratio = 1.0f * Math.abs(scrollOffset) / distance;
            float distanceScale = 1.0f - interpolator.getInterpolation(ratio);
            // Keeps the scale from turning negative if the curve rises above 1.
            if (distanceScale < 0) {
                distanceScale = 0.0f;
            }
            int result = (int) (dy * distanceScale);

            if (dy > 0) {
                result = result != 0 ? result : 1;
            } else {
                result = result != 0 ? result : -1;
            }
            return Math.abs(scrollOffset) >= distance ? 0 : result;
        } else {
            return dy / 2;
        }
    }

    private void postDismiss() {
        // post returns false when the runnable cannot be queued; the listener is then called
        // directly.
        if (!dismissPosted && post(dismissRunnable)) {
            dismissPosted = true;
        }
        if (!dismissPosted) {
            notifyDismissed();
        }
    }

    private void notifyDismissed() {
        if (onDismissedListener != null) {
            onDismissedListener.onDismissed();
        }
        // Blocks further shouldDismiss matches until the next ACTION_DOWN.
        dismissed = true;
    }

    private void scrollToOffset(int offset) {
        scrollByDelta(offset - scrollOffset);
    }

    private void scrollByDelta(int dy) {
        // Children move before scrollOffset changes because offsetChildren reads the old offset.
        offsetChildren(-dy);
        scrollOffset += dy;
        if (scrollListener != null) {
            scrollListener.onScrollChanged(scrollOffset);
        }
    }

    private void offsetChildren(int offset) {
        int droppedOffset;
        // Ordinary children move by the full offset. alignParentBottom children stay put while the
        // new offset is zero or more, returning by -childOffset to their laid-out place, and
        // follow only the part below zero. Example: scrollOffset 30 and dy -50 give offset 50 and
        // a new offset of -20, so they move down 20 and childOffset becomes 20.
        if (scrollOffset + (-offset) >= 0) {
            droppedOffset = -childOffset;
        } else {
            if (scrollOffset > 0 && offset > 0) {
                droppedOffset = offset - scrollOffset;
            } else {
                droppedOffset = offset;
            }
        }
        childOffset += droppedOffset;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.alignParentBottom) {
                child.offsetTopAndBottom(droppedOffset);
            } else {
                child.offsetTopAndBottom(offset);
            }
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is used exactly; height is the spec size, capped by maxHeight when that is not
        // negative.
        final int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int heightLimit = this.maxHeight;
        if (heightLimit < 0) {
            heightLimit = maxHeight;
        }
        final int availableHeight = Math.min(maxHeight, heightLimit);
        final int horizontalMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        final int verticalMeasureSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY);
        // Starts at the top padding and grows by each non-scroll child's height, except for
        // children with ignoreParentPadding.
        int heightUsed = getPaddingTop();
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || lp.scrollView) {
                continue;
            }
            measureChildWithMargins(child, horizontalMeasureSpec, 0, verticalMeasureSpec, heightUsed);
            if (!lp.ignoreParentPadding) {
                heightUsed += child.getMeasuredHeight();
            }
        }
        // Scroll children are measured second, each to exactly this leftover height, which is
        // computed once before any of them.
        int remainingSpace = availableHeight - heightUsed;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || !lp.scrollView) {
                continue;
            }
            // The limit uses uncollapsibleHeight from the previous measure, as it is updated only
            // below.
            if (child instanceof LitePopupContentFrameLayout && style == MIDDLE) {
                ((LitePopupContentFrameLayout) child).setLimitHeight(uncollapsibleHeight - heightUsed + getPaddingTop());
            }
            final int childWidthMeasureSpec = getChildMeasureSpec(horizontalMeasureSpec,
                    getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);
            final int childHeightMeasureSpec = getChildMeasureSpec(verticalMeasureSpec,
                    getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin +
                            heightUsed, remainingSpace);

            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            heightUsed += child.getMeasuredHeight();
        }
        // Example: middleStateHeight 400, top padding 100, no bottom padding and children
        // totalling 900 give heightUsed 1000, uncollapsibleHeight 400 and maxScrollOffset 500;
        // content shorter than 400 makes uncollapsibleHeight its height and maxScrollOffset 0.
        uncollapsibleHeight = Math.min(middleStateHeight, heightUsed - getPaddingTop() - getPaddingBottom());
        maxScrollOffset = Math.max(0, heightUsed - getPaddingBottom() - getPaddingTop() - uncollapsibleHeight);
        // The view takes the full spec height, not availableHeight, and onLayout measures the
        // stack up from that bottom edge.
        setMeasuredDimension(maxWidth, maxHeight);
        // New sizes can move the state offsets, so scrollOffset is reset to the current state's
        // offset and any animation is dropped.
        snapToStateOffset();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getWidth();
        // The stack starts uncollapsibleHeight above the bottom edge, raised by scrollOffset.
        // Example: height 2000 and uncollapsibleHeight 400 put the first top at 1600 for offset 0,
        // 1100 for BOTTOM offset 500 and 2000 for TOP offset -400.
        int currentTop = getMeasuredHeight() - uncollapsibleHeight - scrollOffset;
        final int left = getPaddingLeft();
        final int right = width - getPaddingRight();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || lp.alignParentBottom) {
                continue;
            }
            currentTop += lp.topMargin;
            final int height = child.getMeasuredHeight();
            final int measureWidth = child.getMeasuredWidth();
            // Centered horizontally within the padding.
            final int offset = (right - left - measureWidth) / 2;
            final int childLeft = left + offset;
            final int childBottom = currentTop + height;
            child.layout(childLeft, currentTop, childLeft + measureWidth, childBottom);
            currentTop = childBottom + lp.bottomMargin;
        }
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (child.getVisibility() == GONE || !lp.alignParentBottom) {
                continue;
            }
            // Bottom-aligned children rest on the bottom padding, unless ignoreParentPadding, plus
            // childOffset so a layout during a drag keeps their shift.
            int childTop = getHeight()
                    - child.getMeasuredHeight()
                    - (lp.ignoreParentPadding ? 0 : getPaddingBottom())
                    - lp.bottomMargin
                    + childOffset;
            final int height = child.getMeasuredHeight();
            final int measureWidth = child.getMeasuredWidth();
            final int offset = (right - left - measureWidth) / 2;
            final int childLeft = left + offset;
            final int childBottom = childTop + height;
            child.layout(childLeft, childTop, childLeft + measureWidth, childBottom);
        }
        if (style == TOP) {
            // A TOP-style popup is placed fully expanded after every layout.
            setStateAndSnap(BOTTOM);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The three flags survive only when copying this class's params; other params convert with
        // all flags false.
        return p instanceof LayoutParams
                ? new LayoutParams((LayoutParams) p)
                : p instanceof ViewGroup.MarginLayoutParams
                ? new LayoutParams((ViewGroup.MarginLayoutParams) p)
                : new LayoutParams(p);
    }

    /**
     * returns true if velocity is greater than {@link ViewConfiguration#getScaledMinimumFlingVelocity()}
     *
     * @param velocityY y velocity
     */
    private boolean isFastFling(float velocityY) {
        return Math.abs(velocityY) > minFlingVelocity;
    }

    /**
     * find the first child view on the given point
     *
     * @return the first child view on the given point or null
     */
    private static View findChildAt(ViewGroup viewGroup, float x, float y) {
        // Searches from the last child, drawn on top, using getX and getY, which include
        // translation.
        final int count = viewGroup.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            final View child = viewGroup.getChildAt(i);
            if (isPointInView(child, x, y)) {
                return child;
            }
        }
        return null;
    }

    private static boolean isPointInView(View child, float x, float y) {
        float left = child.getX();
        float top = child.getY();
        float right = left + child.getWidth();
        float bottom = top + child.getHeight();
        // Right and bottom edges are exclusive.
        return x >= left && y >= top && x < right && y < bottom;
    }

    public void setScrollToDismissEnabled(boolean scrollToDismissEnabled) {
        this.scrollToDismissEnabled = scrollToDismissEnabled;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setDismissedOnTouchOutside(boolean dismissed) {
        dismissOnTouchOutside = dismissed;
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * From XML: alignParentBottom keeps a child out of the stack and pins it to the bottom,
         * ignoreParentPadding drops bottom padding and its height from heightUsed, scrollView
         * measures it last into the leftover height.
         */
        boolean alignParentBottom;
        boolean ignoreParentPadding;
        boolean scrollView;

        public LayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.PopupNestedScrollingLayout_LayoutParams);
            alignParentBottom = typedArray.getBoolean(R.styleable.PopupNestedScrollingLayout_LayoutParams_layout_nested_alignParentBottom, false);
            ignoreParentPadding = typedArray.getBoolean(R.styleable.PopupNestedScrollingLayout_LayoutParams_layout_nested_ignoreParentPadding, false);
            scrollView = typedArray.getBoolean(R.styleable.PopupNestedScrollingLayout_LayoutParams_layout_nested_scrollview, false);
            typedArray.recycle();
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }


        public LayoutParams(LayoutParams source) {
            super(source);
            alignParentBottom = source.alignParentBottom;
            ignoreParentPadding = source.ignoreParentPadding;
            scrollView = source.scrollView;
        }

    }

    public interface ScrollListener {
        /**
         * Receives the new scrollOffset after every scrollByDelta.
         */
        void onScrollChanged(int y);
    }
}
