/*
 * Stand-in for the vendor's support UI library's ActionBarContextView (outside code): the bar of an
 * action mode, with a close button, a title and subtitle or a custom view, and the mode's menu
 * items as buttons (in the split bar for a split mode).
 */
package flyme.support.v7.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import flyme.support.v7.view.ActionMode;

public class ActionBarContextView extends LinearLayout {
    private final TextView titleView;
    private final TextView subtitleView;
    private final LinearLayout menuView;
    private View customView;
    private boolean titleOptional;
    private ActionBarContainer splitView;
    private LinearLayout splitMenuView;
    private Menu menu;

    public ActionBarContextView(Context context) {
        this(context, null);
    }

    public ActionBarContextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setVisibility(GONE);
        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(VERTICAL);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        titles.addView(titleView);
        titles.addView(subtitleView);
        addView(titles, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        menuView = new LinearLayout(context);
        addView(menuView);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public void setSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(subtitle != null && subtitle.length() > 0 ? VISIBLE : GONE);
    }

    public CharSequence getSubtitle() {
        return subtitleView.getText();
    }

    public void setCustomView(View view) {
        if (customView != null) {
            removeView(customView);
        }
        customView = view;
        if (view != null) {
            addView(view, 0);
        }
    }

    public void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }

    public boolean isTitleOptional() {
        return titleOptional;
    }

    public void setSplitView(ActionBarContainer split) {
        splitView = split;
    }

    /** Shows the mode's menu items as buttons here, with a close button that ends the mode. */
    public void initForMode(ActionMode mode) {
        fill(mode, menuView);
    }

    /** Like initForMode, with the menu buttons in the split bar when there is one. */
    public void initForSplitMode(ActionMode mode) {
        if (splitView == null) {
            fill(mode, menuView);
            return;
        }
        if (splitMenuView == null) {
            splitMenuView = new LinearLayout(getContext());
            splitView.addView(splitMenuView);
        }
        menuView.removeAllViews();
        fill(mode, splitMenuView);
    }

    private void fill(final ActionMode mode, LinearLayout into) {
        into.removeAllViews();
        menu = mode.getMenu();
        Button close = new Button(getContext());
        close.setText(android.R.string.cancel);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mode.finish();
            }
        });
        into.addView(close);
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            Button button = new Button(getContext());
            button.setText(item.getTitle());
            button.setEnabled(item.isEnabled());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (menu instanceof MenuBuilder) {
                        ((MenuBuilder) menu).performItemAction(item, 0);
                    }
                }
            });
            into.addView(button);
        }
    }

    /** Opens the menu: here its items already stand as buttons, so it shows the bar. */
    public boolean showOverflowMenu() {
        // This does not open the overflow popup that the support library's ActionBarContextView
        // opens; here it only makes the bar visible.
        if (menu == null) {
            return false;
        }
        setVisibility(VISIBLE);
        return true;
    }

    public void animateToMode(boolean visible, ActionMode mode) {
        // Only shows or hides the bar, with no animation, unlike the support library's
        // ActionBarContextView, which animates the change.
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void closeMode() {
        setVisibility(GONE);
    }

    /** Drops the mode's views at once. */
    public void killMode() {
        menuView.removeAllViews();
        if (splitMenuView != null) {
            splitMenuView.removeAllViews();
        }
        setCustomView(null);
        menu = null;
        setVisibility(GONE);
    }
}
