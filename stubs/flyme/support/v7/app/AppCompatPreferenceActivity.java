/*
 * Stand-in for the vendor's support UI library's AppCompatPreferenceActivity (outside code): a
 * PreferenceActivity with the flyme ActionBar over the framework one.
 */
package flyme.support.v7.app;

import android.preference.PreferenceActivity;

public class AppCompatPreferenceActivity extends PreferenceActivity {
    private ActionBar supportActionBar;
    private android.app.ActionBar wrapped;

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

    /** Short name of getSupportActionBar. */
    public ActionBar b() {
        return getSupportActionBar();
    }
}
