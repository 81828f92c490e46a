/*
 * Stand-in for the vendor's support UI library's AloneTabContainer (outside code): a tab strip that
 * stands on its own (not in an action bar). It selects tabs, calls their listeners and follows a
 * pager's scroll. The one-letter names are the short forms callers use.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import flyme.support.v7.app.ActionBar;

public class AloneTabContainer extends MzActionBarTabContainer {
    private final List<AloneTab> tabs = new ArrayList<>();
    private AloneTab selected;

    public AloneTabContainer(Context context) {
        super(context);
    }

    public AloneTabContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionBar.Tab newTab() {
        return new AloneTab();
    }

    /** Adds the tab at the end; the first tab added is selected. */
    public void addTab(ActionBar.Tab tab) {
        AloneTab t = (AloneTab) tab;
        t.position = tabs.size();
        tabs.add(t);
        addTabView(t);
        if (selected == null) {
            selectTab(t);
        }
    }

    public ActionBar.Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public ActionBar.Tab getSelectedTab() {
        return selected;
    }

    /** Selects the tab: the old one hears it is unselected, the new one that it is selected. */
    public void selectTab(ActionBar.Tab tab) {
        AloneTab t = (AloneTab) tab;
        if (t == selected) {
            if (t != null) {
                t.dispatch(2);
            }
            return;
        }
        AloneTab old = selected;
        selected = t;
        setTabSelected(t != null ? t.position : -1, true);
        if (old != null) {
            old.dispatch(1);
        }
        if (t != null) {
            t.dispatch(0);
        }
    }

    public void setScrollPosition(int position, float offset, int offsetPixels) {
        setScrollPosition(position, offset, true);
    }

    @Override
    protected ActionBar.Tab tabAt(int position) {
        return getTabAt(position);
    }

    @Override
    protected void onTabClicked(ActionBar.Tab tab) {
        if (tab != null && tab.isEnabled()) {
            selectTab(tab);
        }
    }

    // Short names.
    public ActionBar.Tab a() {
        return newTab();
    }

    public void a(ActionBar.h tab) {
        addTab((ActionBar.Tab) tab);
    }

    public void b(ActionBar.h tab) {
        selectTab((ActionBar.Tab) tab);
    }

    public ActionBar.h a(int index) {
        return getTabAt(index);
    }

    public void a(int position, float offset, int offsetPixels) {
        setScrollPosition(position, offset, offsetPixels);
    }

    class AloneTab extends ActionBar.Tab {
        int position = -1;
        private CharSequence text;
        private ColorStateList textColor;
        private ActionBar.SupportTabListener callback;
        private int paddingStart = -1;
        private int paddingEnd = -1;
        private int tabPadding = -1;

        /** 0 selected, 1 unselected, 2 reselected. */
        void dispatch(int what) {
            ActionBar.TabListener listener = getTabListener();
            if (listener != null) {
                if (what == 0) {
                    listener.onTabSelected(this);
                } else if (what == 1) {
                    listener.onTabUnselected(this);
                } else {
                    listener.onTabReselected(this);
                }
            } else if (callback != null) {
                if (what == 0) {
                    callback.onTabSelected(this, null);
                } else if (what == 1) {
                    callback.onTabUnselected(this, null);
                } else {
                    callback.onTabReselected(this, null);
                }
            }
        }

        private void refresh() {
            if (position >= 0) {
                updateTab(position);
            }
        }

        @Override
        public ActionBar.Tab setCallback(ActionBar.SupportTabListener callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public View getCustomView() {
            return null;
        }

        @Override
        public Drawable getIcon() {
            return null;
        }

        @Override
        public int getPosition() {
            return position;
        }

        @Override
        public CharSequence getText() {
            return text;
        }

        @Override
        public ColorStateList getTextColor() {
            return textColor;
        }

        @Override
        public ActionBar.Tab setText(CharSequence text) {
            this.text = text;
            refresh();
            return this;
        }

        @Override
        public ActionBar.Tab setTextColor(ColorStateList color) {
            this.textColor = color;
            refresh();
            return this;
        }

        @Override
        public void select() {
            selectTab(this);
        }

        @Override
        public void select(boolean smoothScroll) {
            selectTab(this);
        }

        @Override
        public CharSequence getSubtitle() {
            return null;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void setPadding(int start, int end) {
            paddingStart = start;
            paddingEnd = end;
            refresh();
        }

        @Override
        public int getPaddingStart() {
            return paddingStart;
        }

        @Override
        public int getPaddingEnd() {
            return paddingEnd;
        }

        @Override
        public void setTabPadding(int padding) {
            tabPadding = padding;
        }

        @Override
        public int getTabPadding() {
            return tabPadding;
        }
    }
}
