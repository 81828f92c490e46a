/*
 * Stand-in for the vendor's support UI library's ScrollingTabContainerView (outside code): the tab
 * strip of a decor action bar; a click selects the tab through the bar.
 */
package flyme.support.v7.widget;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import flyme.support.v7.app.ActionBar;

public class ScrollingTabContainerView extends MzActionBarTabContainer {
    private final List<ActionBar.Tab> tabs = new ArrayList<>();

    public ScrollingTabContainerView(Context context) {
        super(context);
    }

    public void addTab(ActionBar.Tab tab, boolean setSelected) {
        tabs.add(tab);
        addTabView(tab);
        if (setSelected) {
            setTabSelected(tabs.size() - 1, false);
        }
    }

    @Override
    protected ActionBar.Tab tabAt(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    @Override
    protected void onTabClicked(ActionBar.Tab tab) {
        if (tab != null) {
            tab.select();
        }
    }
}
