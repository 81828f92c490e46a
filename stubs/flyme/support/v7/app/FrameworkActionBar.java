/*
 * Stand-in part of the vendor's support UI library (outside code): the flyme ActionBar over the
 * framework's android.app.ActionBar of an activity, with the framework's tabs.
 */
package flyme.support.v7.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class FrameworkActionBar extends ActionBar {
    private final Activity activity;
    private final android.app.ActionBar bar;
    private final List<FrameworkTab> tabs = new ArrayList<>();

    public FrameworkActionBar(Activity activity, android.app.ActionBar bar) {
        this.activity = activity;
        this.bar = bar;
    }

    @Override
    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    @Override
    public void setDisplayShowCustomEnabled(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    @Override
    public void setLogoEnabled(boolean enabled) {
        bar.setDisplayUseLogoEnabled(enabled);
    }

    @Override
    public void setDisplayOptions(int options) {
        bar.setDisplayOptions(options);
    }

    @Override
    public int getDisplayOptions() {
        return bar.getDisplayOptions();
    }

    @Override
    public void setHomeAsUpIndicator(int resId) {
        bar.setHomeAsUpIndicator(resId);
    }

    @Override
    public void setTitle(int resId) {
        bar.setTitle(resId);
    }

    @Override
    public void setTitle(CharSequence title) {
        bar.setTitle(title);
    }

    @Override
    public CharSequence getTitle() {
        return bar.getTitle();
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }

    @Override
    public void setBackgroundDrawable(Drawable d) {
        bar.setBackgroundDrawable(d);
    }

    @Override
    public void setIcon(int resId) {
        bar.setIcon(resId);
    }

    @Override
    public void setIcon(Drawable icon) {
        bar.setIcon(icon);
    }

    @Override
    public void setCustomView(View view) {
        bar.setCustomView(view);
    }

    @Override
    public Context getThemedContext() {
        return bar.getThemedContext();
    }

    @Override
    public void setElevation(float elevation) {
        bar.setElevation(elevation);
    }

    @Override
    public void hide() {
        bar.hide();
    }

    public void show() {
        bar.show();
    }

    public boolean isShowing() {
        return bar.isShowing();
    }

    @Override
    public void setHideOnContentScrollEnabled(boolean enabled) {
        bar.setHideOnContentScrollEnabled(enabled);
    }

    @Override
    public int getHideOffset() {
        return bar.getHideOffset();
    }

    @Override
    public void setNavigationMode(int mode) {
        bar.setNavigationMode(mode);
    }

    public int getNavigationMode() {
        return bar.getNavigationMode();
    }

    @Override
    public Tab newTab() {
        return new FrameworkTab(bar.newTab());
    }

    @Override
    public void addTab(Tab tab) {
        FrameworkTab t = (FrameworkTab) tab;
        tabs.add(t);
        bar.addTab(t.tab);
    }

    @Override
    public void selectTab(Tab tab) {
        bar.selectTab(tab == null ? null : ((FrameworkTab) tab).tab);
    }

    @Override
    public Tab getTabAt(int index) {
        return tabs.get(index);
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getSelectedTab() {
        android.app.ActionBar.Tab selected = bar.getSelectedTab();
        for (FrameworkTab t : tabs) {
            if (t.tab == selected) {
                return t;
            }
        }
        return null;
    }

    /** One flyme tab over a framework tab; the framework's listener dispatches to its callbacks. */
    class FrameworkTab extends Tab implements android.app.ActionBar.TabListener {
        final android.app.ActionBar.Tab tab;
        private SupportTabListener callback;
        private ColorStateList textColor;
        private int paddingStart = -1;
        private int paddingEnd = -1;
        private int tabPadding = -1;

        FrameworkTab(android.app.ActionBar.Tab tab) {
            this.tab = tab;
            tab.setTabListener(this);
        }

        private FragmentTransaction supportTransaction() {
            if (activity instanceof FragmentActivity) {
                return ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                        .disallowAddToBackStack();
            }
            return null;
        }

        private void commit(FragmentTransaction ft) {
            if (ft != null && !ft.isEmpty()) {
                ft.commit();
            }
        }

        @Override
        public void onTabSelected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ft) {
            if (callback != null) {
                FragmentTransaction st = supportTransaction();
                callback.onTabSelected(this, st);
                commit(st);
            } else if (tabListener != null) {
                tabListener.onTabSelected(this, ft);
            }
        }

        @Override
        public void onTabUnselected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ft) {
            if (callback != null) {
                FragmentTransaction st = supportTransaction();
                callback.onTabUnselected(this, st);
                commit(st);
            } else if (tabListener != null) {
                tabListener.onTabUnselected(this, ft);
            }
        }

        @Override
        public void onTabReselected(android.app.ActionBar.Tab t, android.app.FragmentTransaction ft) {
            if (callback != null) {
                FragmentTransaction st = supportTransaction();
                callback.onTabReselected(this, st);
                commit(st);
            } else if (tabListener != null) {
                tabListener.onTabReselected(this, ft);
            }
        }

        @Override
        public Tab setCallback(SupportTabListener callback) {
            this.callback = callback;
            return this;
        }

        @Override
        public View getCustomView() {
            return tab.getCustomView();
        }

        @Override
        public Drawable getIcon() {
            return tab.getIcon();
        }

        @Override
        public int getPosition() {
            return tab.getPosition();
        }

        @Override
        public CharSequence getText() {
            return tab.getText();
        }

        @Override
        public ColorStateList getTextColor() {
            return textColor;
        }

        @Override
        public Tab setText(CharSequence text) {
            tab.setText(text);
            return this;
        }

        @Override
        public Tab setTextColor(ColorStateList color) {
            textColor = color;
            return this;
        }

        @Override
        public void select() {
            tab.select();
        }

        @Override
        public void select(boolean smoothScroll) {
            tab.select();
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
