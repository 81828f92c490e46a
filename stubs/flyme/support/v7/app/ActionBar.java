/*
 * Stand-in for the vendor's support UI library's flyme.support.v7.app.ActionBar (outside code). The
 * plain methods do the work in the subclass (the first-commit DecorActionBar, which runs on the
 * decor views); the one-letter names are the short forms callers use
 * and hand on to the plain ones.
 */
package flyme.support.v7.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;

import flyme.support.v7.view.ActionMode;
import flyme.support.v7.widget.MzActionBarTabContainer;

public abstract class ActionBar {

    public interface OnMenuVisibilityListener {
        void onMenuVisibilityChanged(boolean isVisible);
    }

    public interface TabListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);

        default void onTabSelected(Tab tab, android.app.FragmentTransaction ft) {
            onTabSelected(tab);
        }

        default void onTabUnselected(Tab tab, android.app.FragmentTransaction ft) {
            onTabUnselected(tab);
        }

        default void onTabReselected(Tab tab, android.app.FragmentTransaction ft) {
            onTabReselected(tab);
        }
    }

    public interface SupportTabListener {
        void onTabSelected(Tab tab, android.support.v4.app.FragmentTransaction ft);

        void onTabUnselected(Tab tab, android.support.v4.app.FragmentTransaction ft);

        void onTabReselected(Tab tab, android.support.v4.app.FragmentTransaction ft);
    }

    /** Short-named tab callback: a/b/c are selected/unselected/reselected. */
    public interface i extends SupportTabListener {
        void a(h tab, android.support.v4.app.FragmentTransaction ft);

        void b(h tab, android.support.v4.app.FragmentTransaction ft);

        void c(h tab, android.support.v4.app.FragmentTransaction ft);

        @Override
        default void onTabSelected(Tab tab, android.support.v4.app.FragmentTransaction ft) {
            a(tab, ft);
        }

        @Override
        default void onTabUnselected(Tab tab, android.support.v4.app.FragmentTransaction ft) {
            b(tab, ft);
        }

        @Override
        default void onTabReselected(Tab tab, android.support.v4.app.FragmentTransaction ft) {
            c(tab, ft);
        }
    }

    /** Short-named tab listener taking the short tab type. */
    public interface a_2 {
        void onTabSelected(h tab);

        void onTabUnselected(h tab);

        void onTabReselected(h tab);
    }

    /** The tab under its short names. */
    public static abstract class h {
        public abstract int a();

        public abstract h a(CharSequence text);

        public abstract h a(a_2 listener);

        public abstract h a(i callback);

        public abstract h a(ColorStateList color);
    }

    public static abstract class Tab extends h {
        TabListener tabListener;
        private int minWidth;

        public abstract Tab setCallback(SupportTabListener callback);

        public abstract View getCustomView();

        public abstract Drawable getIcon();

        public abstract int getPosition();

        public abstract CharSequence getText();

        public abstract ColorStateList getTextColor();

        public abstract Tab setText(CharSequence text);

        public abstract Tab setTextColor(ColorStateList color);

        public abstract void select();

        public abstract void select(boolean smoothScroll);

        public abstract CharSequence getSubtitle();

        public abstract boolean isEnabled();

        public abstract void setPadding(int start, int end);

        public abstract int getPaddingStart();

        public abstract int getPaddingEnd();

        public abstract void setTabPadding(int padding);

        public abstract int getTabPadding();

        public Tab setTabListener(TabListener listener) {
            tabListener = listener;
            return this;
        }

        public TabListener getTabListener() {
            return tabListener;
        }

        public Tab setHorizontalPadding(int start, int end) {
            setPadding(start, end);
            return this;
        }

        public Tab setMinWidth(int minWidth) {
            this.minWidth = minWidth;
            return this;
        }

        public int getMinWidth() {
            return minWidth;
        }

        @Override
        public int a() {
            return getPosition();
        }

        @Override
        public h a(CharSequence text) {
            return setText(text);
        }

        @Override
        public h a(final a_2 listener) {
            return setTabListener(listener == null ? null : new TabListener() {
                @Override
                public void onTabSelected(Tab tab) {
                    listener.onTabSelected(tab);
                }

                @Override
                public void onTabUnselected(Tab tab) {
                    listener.onTabUnselected(tab);
                }

                @Override
                public void onTabReselected(Tab tab) {
                    listener.onTabReselected(tab);
                }
            });
        }

        @Override
        public h a(i callback) {
            return setCallback(callback);
        }

        @Override
        public h a(ColorStateList color) {
            return setTextColor(color);
        }
    }

    // Display and title.
    public void setDisplayShowHomeEnabled(boolean showHome) {
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
    }

    public void setHomeButtonEnabled(boolean enabled) {
    }

    public void setLogoEnabled(boolean enabled) {
    }

    public void setDisplayOptions(int options) {
    }

    public int getDisplayOptions() {
        return 0;
    }

    public void setDefaultDisplayHomeAsUpEnabled(boolean enabled) {
    }

    public void setHomeAsUpIndicator(int resId) {
    }

    public void setTitle(int resId) {
        setTitle(getThemedContext().getString(resId));
    }

    public abstract void setTitle(CharSequence title);

    public abstract CharSequence getTitle();

    public void setSubtitle(CharSequence subtitle) {
    }

    public void setBackgroundDrawable(Drawable d) {
    }

    public void setIcon(int resId) {
    }

    public void setIcon(Drawable icon) {
    }

    public void setCustomView(View view) {
    }

    public abstract Context getThemedContext();

    /**
     * The elevation is ignored here, whereas the support library's base ActionBar throws
     * UnsupportedOperationException for any non-zero value.
     */
    public void setElevation(float elevation) {
    }

    public void setProgressStyle(int style) {
    }

    public void setUiOptions(int uiOptions) {
    }

    // Visibility.
    public void hide() {
    }

    /**
     * Enabling is ignored here, whereas the support library's base ActionBar throws
     * UnsupportedOperationException when asked to enable it.
     */
    public void setHideOnContentScrollEnabled(boolean enabled) {
    }

    public int getHideOffset() {
        return 0;
    }

    public void setAnimateContentView(boolean animate) {
    }

    public boolean collapseActionView() {
        return false;
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void dispatchMenuVisibilityChanged(boolean visible) {
    }

    // Tabs.
    public void setNavigationMode(int mode) {
    }

    public abstract Tab newTab();

    public abstract void addTab(Tab tab);

    public abstract void selectTab(Tab tab);

    public abstract Tab getTabAt(int index);

    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    public void setTabIndicatorDrawable(Drawable indicator) {
    }

    public MzActionBarTabContainer getTabContainer() {
        return null;
    }

    // Action modes.
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return null;
    }

    public ActionMode startSplitActionMode(ActionMode.Callback callback) {
        return null;
    }

    // Short names.
    public CharSequence a() {
        return getTitle();
    }

    public void a(CharSequence title) {
        setTitle(title);
    }

    public void a(int resId) {
        setTitle(resId);
    }

    public void a(Drawable background) {
        setBackgroundDrawable(background);
    }

    public void a(boolean showHome) {
        setDisplayShowHomeEnabled(showHome);
    }

    public void a(h tab) {
        addTab((Tab) tab);
    }

    public void a(int position, float offset, int offsetPixels) {
        onPageScrolled(position, offset, offsetPixels);
    }

    public void b(boolean showHomeAsUp) {
        setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void b(int options) {
        setDisplayOptions(options);
    }

    public void b(h tab) {
        selectTab((Tab) tab);
    }

    public Tab c() {
        return newTab();
    }

    public void c(int mode) {
        setNavigationMode(mode);
    }

    public void c(boolean showTitle) {
        setDisplayShowTitleEnabled(showTitle);
    }

    public void c(Drawable indicator) {
        setTabIndicatorDrawable(indicator);
    }

    public void d() {
        hide();
    }

    public void d(boolean logo) {
        setLogoEnabled(logo);
    }

    public h d(int index) {
        return getTabAt(index);
    }

    public void e(int resId) {
        setHomeAsUpIndicator(resId);
    }

    public void e(boolean showCustom) {
        setDisplayShowCustomEnabled(showCustom);
    }
}
