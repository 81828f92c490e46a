/*
 * Stand-in part of the vendor's support UI library (outside code): the window decor that the library's
 * activities install when their theme has an action bar. The window itself then shows no title
 * (FEATURE_NO_TITLE); its content holds an ActionBarOverlayLayout with the bar container (toolbar
 * and context bar) above a new content frame, which takes over android.R.id.content. The first-commit
 * DecorActionBar runs on these views.
 */
package flyme.support.v7.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.support.v7.view.menu.ActionMenuItem;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import flyme.support.v7.appcompat.R;
import flyme.support.v7.widget.ActionBarContainer;
import flyme.support.v7.widget.ActionBarContextView;
import flyme.support.v7.widget.ActionBarOverlayLayout;
import flyme.support.v7.widget.Toolbar;
import flyme.support.v7.widget.ToolbarWidgetWrapper;

final class SubDecor {
    private SubDecor() {
    }

    /** Whether the activity's theme asks for an action bar; if so the window is told to show no title. */
    static boolean requestBar(Activity activity) {
        TypedArray a = activity.obtainStyledAttributes(
                new int[]{android.R.attr.windowActionBar, android.R.attr.windowNoTitle});
        boolean bar = a.getBoolean(0, false) && !a.getBoolean(1, false);
        a.recycle();
        if (bar) {
            activity.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return bar;
    }

    /** Installs the decor views into the window's content and returns the new content frame. */
    static ViewGroup install(final Activity activity) {
        ViewGroup windowContent = (ViewGroup) activity.findViewById(android.R.id.content);
        ActionBarOverlayLayout overlay = new ActionBarOverlayLayout(activity);
        overlay.setId(R.id.decor_content_parent);
        ActionBarContainer container = new ActionBarContainer(activity);
        container.setId(R.id.action_bar_container);
        TypedArray a = activity.obtainStyledAttributes(null, new int[]{android.R.attr.background},
                android.R.attr.actionBarStyle, 0);
        container.setPrimaryBackground(a.getDrawable(0));
        a.recycle();
        Toolbar toolbar = new Toolbar(activity);
        toolbar.setId(R.id.action_bar);
        toolbar.setTitle(activity.getTitle());
        final ActionMenuItem home = new ActionMenuItem(activity, 0, android.R.id.home, 0, 0, activity.getTitle());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, home);
            }
        });
        toolbar.setOnMenuItemClickListener(new android.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            }
        });
        container.addView(toolbar);
        ActionBarContextView contextView = new ActionBarContextView(activity);
        contextView.setId(R.id.action_context_bar);
        container.addView(contextView);
        overlay.addView(container, new ViewGroup.LayoutParams(-1, -2));
        FrameLayout content = new FrameLayout(activity);
        while (windowContent.getChildCount() > 0) {
            View child = windowContent.getChildAt(0);
            windowContent.removeViewAt(0);
            content.addView(child);
        }
        windowContent.setId(View.NO_ID);
        content.setId(android.R.id.content);
        overlay.addView(content, new ViewGroup.LayoutParams(-1, -1));
        windowContent.addView(overlay, new ViewGroup.LayoutParams(-1, -1));
        return content;
    }

    /** Hands the window's title to the bar, which shows it unless its own title was set. */
    static void setWindowTitle(Activity activity, CharSequence title) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar);
        ((ToolbarWidgetWrapper) toolbar.getToolbarWrapper()).setWindowTitle(title);
    }

    /** Fills the bar's menu with the activity's options menu, as the framework does for its own bar. */
    static void populateMenu(Activity activity) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
        menu.clear();
        if (!activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
                || !activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
            menu.clear();
        }
    }
}
