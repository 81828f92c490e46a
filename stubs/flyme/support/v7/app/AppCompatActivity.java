/*
 * Stand-in for the vendor's support UI library's AppCompatActivity (outside code): a support
 * FragmentActivity whose flyme ActionBar wraps the framework action bar of its window.
 */
package flyme.support.v7.app;

import android.support.v4.app.FragmentActivity;

import flyme.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    private ActionBar supportActionBar;
    private android.app.ActionBar wrapped;

    /** The bar of the window, or null when the theme has none. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (bar != wrapped) {
            wrapped = bar;
            supportActionBar = new FrameworkActionBar(this, bar);
        }
        return supportActionBar;
    }

    /** Makes the toolbar the window's bar; the theme must have no action bar of its own. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
