/*
 * Stand-in for the vendor's support UI library's tab strip (outside code): a horizontal scroll view
 * with one text view a tab and an indicator under the selected tab that follows the pager's
 * scroll. Subclasses say what a click on a tab does.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flyme.support.v7.app.ActionBar;

public abstract class MzActionBarTabContainer extends HorizontalScrollView {
    private final TabStrip strip;
    private Drawable indicator;
    private int indicatorHeight;
    private int indicatorPosition = -1;
    private float indicatorOffset;
    private int selectedPosition = -1;

    public MzActionBarTabContainer(Context context) {
        this(context, null);
    }

    public MzActionBarTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density);
        indicator = new ColorDrawable(0xFF198DED);
    }

    /** The tab at the position, for a click on its view. */
    protected abstract ActionBar.Tab tabAt(int position);

    /** What a click on the tab does. */
    protected abstract void onTabClicked(ActionBar.Tab tab);

    /** Adds a view for the tab at the end of the strip. */
    protected void addTabView(ActionBar.Tab tab) {
        final TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = strip.indexOfChild(v);
                if (index >= 0) {
                    onTabClicked(tabAt(index));
                }
            }
        });
        strip.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bindTab(view, tab);
    }

    private void bindTab(TextView view, ActionBar.Tab tab) {
        view.setText(tab.getText());
        ColorStateList color = tab.getTextColor();
        view.setTextColor(color != null ? color : defaultTextColors());
        if (tab.getPaddingStart() >= 0 || tab.getPaddingEnd() >= 0) {
            view.setPaddingRelative(Math.max(tab.getPaddingStart(), 0), view.getPaddingTop(),
                    Math.max(tab.getPaddingEnd(), 0), view.getPaddingBottom());
        }
        if (tab.getMinWidth() > 0) {
            view.setMinWidth(tab.getMinWidth());
        }
        view.setEnabled(tab.isEnabled());
    }

    public int getTabViewCount() {
        return strip.getChildCount();
    }

    public View getTabView(int position) {
        return strip.getChildAt(position);
    }

    public void removeAllTabs() {
        strip.removeAllViews();
        selectedPosition = -1;
        indicatorPosition = -1;
    }

    /** Shows the tab's current text, colour and padding. */
    public void updateTab(int position) {
        View view = strip.getChildAt(position);
        ActionBar.Tab tab = tabAt(position);
        if (view instanceof TextView && tab != null) {
            bindTab((TextView) view, tab);
        }
    }

    /** Marks the tab selected (-1: none) and moves the indicator there. */
    public void setTabSelected(int position, boolean animate) {
        selectedPosition = position;
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        indicatorPosition = position;
        indicatorOffset = 0;
        strip.invalidate();
        if (position >= 0) {
            animateToTab(position);
        }
    }

    public int getSelectedTabPosition() {
        return selectedPosition;
    }

    /** Scrolls so the tab is in the middle of the strip. */
    public void animateToTab(int position) {
        final View view = strip.getChildAt(position);
        if (view == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(view.getLeft() - (getWidth() - view.getWidth()) / 2, 0);
            }
        });
    }

    /** Places the indicator between the tab and the next one, as the pager scrolls. */
    public void setScrollPosition(int position, float offset, boolean updateIndicator) {
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        if (updateIndicator) {
            indicatorPosition = position;
            indicatorOffset = offset;
            strip.invalidate();
        }
        View view = strip.getChildAt(position);
        View next = strip.getChildAt(position + 1);
        int width = view.getWidth() + (next != null ? next.getWidth() : 0);
        scrollTo(view.getLeft() + (int) (width * offset / 2) - (getWidth() - view.getWidth()) / 2, 0);
    }

    public void setIndicatorDrawable(Drawable drawable) {
        indicator = drawable;
        strip.invalidate();
    }

    public Drawable getIndicatorDrawable() {
        return indicator;
    }

    public void setTabsGravity(int gravity) {
        strip.setGravity(gravity);
    }

    /** The row of tab views; draws the indicator over them. */
    private class TabStrip extends LinearLayout {
        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View view = getChildAt(indicatorPosition);
            if (indicator == null || view == null) {
                return;
            }
            int left = view.getLeft();
            int right = view.getRight();
            View next = getChildAt(indicatorPosition + 1);
            if (next != null && indicatorOffset > 0) {
                left += (int) ((next.getLeft() - left) * indicatorOffset);
                right += (int) ((next.getRight() - right) * indicatorOffset);
            }
            indicator.setBounds(left, getHeight() - indicatorHeight, right, getHeight());
            indicator.draw(canvas);
        }
    }

    /** Default colour of unselected tab text; selected tabs use the indicator colour. */
    protected static ColorStateList defaultTextColors() {
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFF198DED, Color.DKGRAY});
    }
}
