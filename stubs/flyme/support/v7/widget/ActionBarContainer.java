/*
 * Stand-in for the vendor's support UI library's ActionBarContainer (outside code): holds the bar (and
 * the context bar over it) with a stacked tab strip under them; ignores touches while it moves.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ActionBarContainer extends FrameLayout {
    private ScrollingTabContainerView tabContainer;
    private boolean transitioning;

    public ActionBarContainer(Context context) {
        this(context, null);
    }

    public ActionBarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitioning(boolean transitioning) {
        this.transitioning = transitioning;
        setDescendantFocusability(transitioning ? FOCUS_BLOCK_DESCENDANTS : FOCUS_AFTER_DESCENDANTS);
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    /**
     * Touches this does not intercept are left to the children and, past them, to the views below.
     * The support library's ActionBarContainer also overrides onTouchEvent to consume every touch
     * that reaches it, which this stub does not.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return transitioning || super.onInterceptTouchEvent(ev);
    }

    /** Puts the tab strip under the bar, replacing any earlier one; null removes it. */
    public void setTabContainer(ScrollingTabContainerView tabs) {
        if (tabContainer != null) {
            removeView(tabContainer);
        }
        tabContainer = tabs;
        if (tabs != null) {
            if (tabs.getParent() instanceof ViewGroup) {
                ((ViewGroup) tabs.getParent()).removeView(tabs);
            }
            addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public MzActionBarTabContainer getTabContainer() {
        return tabContainer;
    }

    /**
     * This only replaces this view's own background. The support library's ActionBarContainer
     * instead keeps the drawable and draws it sized to the bar.
     */
    public void setPrimaryBackground(Drawable background) {
        setBackground(background);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (tabContainer != null && tabContainer.getVisibility() != GONE) {
            int barHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != tabContainer && child.getVisibility() != GONE) {
                    barHeight = Math.max(barHeight, child.getMeasuredHeight());
                }
            }
            setMeasuredDimension(getMeasuredWidth(), barHeight + tabContainer.getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (tabContainer != null && tabContainer.getVisibility() != GONE) {
            int height = bottom - top;
            tabContainer.layout(0, height - tabContainer.getMeasuredHeight(),
                    tabContainer.getMeasuredWidth(), height);
        }
    }
}
