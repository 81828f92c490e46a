/*
 * Stand-in part of the vendor's support UI library (outside code): the bar that setSupportActionBar
 * makes of a page's own Toolbar. Its title is the toolbar's; the page styles its toolbar itself, so
 * the other bar settings stay as the base leaves them; a toolbar bar has no tabs.
 */
package flyme.support.v7.app;

import android.content.Context;

import flyme.support.v7.widget.Toolbar;

final class ToolbarActionBar extends ActionBar {
    private final Toolbar toolbar;

    ToolbarActionBar(Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    @Override
    public CharSequence getTitle() {
        return toolbar.getTitle();
    }

    @Override
    public Context getThemedContext() {
        return toolbar.getContext();
    }

    @Override
    public Tab newTab() {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public void addTab(Tab tab) {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public void selectTab(Tab tab) {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }

    @Override
    public Tab getTabAt(int index) {
        throw new UnsupportedOperationException("Tabs are not supported in toolbar action bars");
    }
}
