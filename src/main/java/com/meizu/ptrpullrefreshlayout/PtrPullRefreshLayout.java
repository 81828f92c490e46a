/*
 * Implements pull-to-refresh through touch handling alone. onInterceptTouchEvent watches each drag
 * and takes the gesture once it moves down more than the touch slop while the first child can't
 * scroll up. onTouchEvent then moves that child by half the drag, and on release it springs the
 * child back and calls the listener if the pull reached the threshold. The two methods share
 * downY, pulling and offset, and setEnablePull(false) turns both off.
 */
package com.meizu.ptrpullrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.meizu.ptrpullrefreshlayout.listener.PullGetDataListener;

/**
 * Pull-to-refresh frame around one scrolling child. When the child is at its top, a drag down
 * moves it down at half the finger's speed; releasing it past the threshold asks the listener for
 * new data. The child then slides back.
 */
public class PtrPullRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final int threshold;
    private PullGetDataListener pullGetDataListener;
    private boolean enablePull = true;
    private boolean pulling;
    private float downY;
    private float offset;

    public PtrPullRefreshLayout(Context context) {
        this(context, null);
    }

    public PtrPullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 64 dp in pixels, for example 128 px at density 2; since the child moves half the drag,
        // the finger must travel twice this.
        threshold = (int) (64 * context.getResources().getDisplayMetrics().density);
    }

    public void setPullGetDataListener(PullGetDataListener listener) {
        pullGetDataListener = listener;
    }

    public void setEnablePull(boolean enablePull) {
        this.enablePull = enablePull;
    }

    public boolean isEnablePull() {
        return enablePull;
    }

    /**
     * Only the first child is moved and checked; any other children are ignored.
     */
    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean contentAtTop() {
        View child = content();
        // canScrollVertically(-1) is false when the child can't scroll further up, that is, when
        // it shows its top.
        return child != null && !child.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enablePull) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward drag past the slop counts; downY is reset to that point so the
                // child's move starts from zero instead of jumping by the slop.
                if (ev.getY() - downY > touchSlop && contentAtTop()) {
                    pulling = true;
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Once pulling is true, the rest of the gesture goes to onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enablePull) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // A down that reaches here, because no child took it, is claimed only while the
                // content is at its top.
                return contentAtTop();
            case MotionEvent.ACTION_MOVE:
                // Half the drag, clamped at 0 so dragging above the start point never moves the
                // child up: a 300 px drag gives 150 px.
                offset = Math.max(0, (ev.getY() - downY) / 2);
                if (content() != null) {
                    content().setTranslationY(offset);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a real release past the threshold refreshes; a cancel just springs the
                // child back.
                boolean refresh = ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= threshold;
                offset = 0;
                pulling = false;
                if (content() != null) {
                    // The child slides back to rest over 200 ms.
                    content().animate().translationY(0).setDuration(200).start();
                }
                if (refresh && pullGetDataListener != null) {
                    pullGetDataListener.onPullGetData();
                }
                return true;
            default:
                return true;
        }
    }
}
