/*
 * Stand-in part of the vendor's support UI library (outside code): the DecorToolbar of a flyme
 * Toolbar. Display option bits: 0x1 use logo, 0x2 show home, 0x4 home as up, 0x8 show title,
 * 0x10 show custom view.
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * The 0x1 use-logo bit has no effect here: with show-home the toolbar logo is the drawable given
 * to setIcon, whereas the support library's wrapper shows a separate logo drawable when that bit
 * is on.
 */
public class ToolbarWidgetWrapper implements DecorToolbar {
    private static final int SHOW_HOME = 0x2;
    private static final int HOME_AS_UP = 0x4;
    private static final int SHOW_TITLE = 0x8;
    private static final int SHOW_CUSTOM = 0x10;

    private final Toolbar toolbar;
    private int displayOptions = SHOW_HOME | SHOW_TITLE;
    private CharSequence title;
    private CharSequence subtitle;
    private Drawable icon;
    private View customView;
    private ScrollingTabContainerView tabView;
    private int navigationMode;
    private int dropdownPosition;
    private int progressStyle;
    private boolean collapsible;
    private boolean homeButtonEnabled;
    private boolean titleSet;

    public ToolbarWidgetWrapper(Toolbar toolbar) {
        this.toolbar = toolbar;
        title = toolbar.getTitle();
        subtitle = toolbar.getSubtitle();
    }

    @Override
    public Context getContext() {
        return toolbar.getContext();
    }

    @Override
    public View getView() {
        return toolbar;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void setTitle(CharSequence title) {
        titleSet = true;
        setTitleInt(title);
    }

    /** The window's title: shown until the bar's own title is set. */
    public void setWindowTitle(CharSequence title) {
        if (!titleSet) {
            setTitleInt(title);
        }
    }

    private void setTitleInt(CharSequence title) {
        this.title = title;
        if ((displayOptions & SHOW_TITLE) != 0) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        if ((displayOptions & SHOW_TITLE) != 0) {
            toolbar.setSubtitle(subtitle);
        }
    }

    @Override
    public int getDisplayOptions() {
        return displayOptions;
    }

    @Override
    public void setDisplayOptions(int options) {
        displayOptions = options;
        toolbar.setTitle((options & SHOW_TITLE) != 0 ? title : null);
        toolbar.setSubtitle((options & SHOW_TITLE) != 0 ? subtitle : null);
        toolbar.setNavigationIcon((options & HOME_AS_UP) != 0 ? upIndicator() : null);
        toolbar.setLogo((options & SHOW_HOME) != 0 ? icon : null);
        if (customView != null) {
            customView.setVisibility((options & SHOW_CUSTOM) != 0 ? View.VISIBLE : View.GONE);
        }
    }

    private Drawable upIndicator() {
        TypedArray a = toolbar.getContext().obtainStyledAttributes(
                new int[]{android.R.attr.homeAsUpIndicator});
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    public boolean isHomeButtonEnabled() {
        return homeButtonEnabled;
    }

    @Override
    public void setHomeButtonEnabled(boolean enabled) {
        homeButtonEnabled = enabled;
    }

    @Override
    public void setIcon(Drawable icon) {
        this.icon = icon;
        setDisplayOptions(displayOptions);
    }

    @Override
    public void setIcon(int resId) {
        setIcon(resId != 0 ? toolbar.getContext().getDrawable(resId) : null);
    }

    @Override
    public void setCustomView(View view) {
        if (customView != null) {
            toolbar.removeView(customView);
        }
        customView = view;
        if (view != null) {
            toolbar.addView(view);
        }
        setDisplayOptions(displayOptions);
    }

    @Override
    public int getNavigationMode() {
        return navigationMode;
    }

    @Override
    public void setNavigationMode(int mode) {
        // Only shows or hides a tab view already embedded; list mode builds no dropdown spinner,
        // unlike the library's wrapper.
        navigationMode = mode;
        if (tabView != null) {
            tabView.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getDropdownSelectedPosition() {
        return dropdownPosition;
    }

    @Override
    public void setDropdownSelectedPosition(int position) {
        // The position is only stored; the library's wrapper selects it in its dropdown spinner
        // and throws when there is none.
        dropdownPosition = position;
    }

    @Override
    public void setEmbeddedTabView(ScrollingTabContainerView tabs) {
        if (tabView != null && tabView.getParent() == toolbar) {
            toolbar.removeView(tabView);
        }
        tabView = tabs;
        if (tabs != null) {
            if (tabs.getParent() instanceof ViewGroup) {
                ((ViewGroup) tabs.getParent()).removeView(tabs);
            }
            toolbar.addView(tabs);
        }
    }

    @Override
    public MzActionBarTabContainer getTabContainer() {
        return tabView;
    }

    @Override
    public void setCollapsible(boolean collapsible) {
        // Only stored; the library's wrapper passes it on to the toolbar's own setCollapsible.
        this.collapsible = collapsible;
    }

    public boolean isCollapsible() {
        return collapsible;
    }

    @Override
    public boolean hasExpandedActionView() {
        return toolbar.hasExpandedActionView();
    }

    @Override
    public void collapseActionView() {
        toolbar.collapseActionView();
    }

    @Override
    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    public int getProgressStyle() {
        return progressStyle;
    }

    /** Fades the bar to the visibility; it is set when the fade ends (or, for VISIBLE, starts). */
    @Override
    public ViewPropertyAnimatorCompat animateToVisibility(final int visibility, long duration) {
        return ViewCompat.animate(toolbar).alpha(visibility == View.VISIBLE ? 1f : 0f)
                .setDuration(duration)
                .setListener(new ViewPropertyAnimatorListenerAdapter() {
                    private boolean canceled;

                    @Override
                    public void onAnimationStart(View view) {
                        toolbar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        if (!canceled) {
                            toolbar.setVisibility(visibility);
                        }
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        canceled = true;
                    }
                });
    }
}
