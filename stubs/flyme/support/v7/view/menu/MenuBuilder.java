/*
 * Stand-in for the vendor's support UI library's MenuBuilder (outside code): the support library's
 * menu, with a callback that names this type.
 */
package flyme.support.v7.view.menu;

import android.content.Context;
import android.view.MenuItem;

public class MenuBuilder extends android.support.v7.view.menu.MenuBuilder {

    public interface Callback {
        boolean onMenuItemSelected(MenuBuilder menu, MenuItem item);

        void onMenuModeChange(MenuBuilder menu);
    }

    public MenuBuilder(Context context) {
        super(context);
    }

    @Override
    public MenuBuilder setDefaultShowAsAction(int action) {
        super.setDefaultShowAsAction(action);
        return this;
    }

    public void setCallback(final Callback callback) {
        super.setCallback(callback == null ? null : new android.support.v7.view.menu.MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(android.support.v7.view.menu.MenuBuilder menu, MenuItem item) {
                return callback.onMenuItemSelected(MenuBuilder.this, item);
            }

            @Override
            public void onMenuModeChange(android.support.v7.view.menu.MenuBuilder menu) {
                callback.onMenuModeChange(MenuBuilder.this);
            }
        });
    }
}
