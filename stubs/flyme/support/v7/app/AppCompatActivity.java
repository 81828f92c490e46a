/*
 * Stand-in for the vendor's support UI library's AppCompatActivity (outside code): a support
 * FragmentActivity that, when its theme has an action bar, installs the library's decor (SubDecor)
 * in place of the framework bar and runs the first-commit DecorActionBar over it.
 */
package flyme.support.v7.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flyme.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    private boolean hasBar;
    private ViewGroup contentParent;
    private ActionBar supportActionBar;
    private final Runnable menuUpdater = new Runnable() {
        @Override
        public void run() {
            SubDecor.populateMenu(AppCompatActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hasBar = SubDecor.requestBar(this);
        super.onCreate(savedInstanceState);
    }

    private ViewGroup ensureSubDecor() {
        if (contentParent == null && hasBar) {
            contentParent = SubDecor.install(this);
            supportActionBar = new DecorActionBar(this, false);
        }
        return contentParent;
    }

    /** The bar of the window (or of the toolbar set as the bar), or null when there is none. */
    public ActionBar getSupportActionBar() {
        ensureSubDecor();
        return supportActionBar;
    }

    /** Makes the toolbar the window's bar; the theme must have no action bar of its own. */
    public void setSupportActionBar(Toolbar toolbar) {
        // Unlike the support library, this stub makes no check of its own that the window has no
        // decor bar before taking the toolbar; that library throws IllegalStateException here.
        setActionBar(toolbar);
        supportActionBar = new ToolbarActionBar(toolbar);
    }

    @Override
    public void setContentView(int layoutResID) {
        if (ensureSubDecor() == null) {
            super.setContentView(layoutResID);
            return;
        }
        contentParent.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentParent);
        onContentChanged();
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(-1, -1));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (ensureSubDecor() == null) {
            super.setContentView(view, params);
            return;
        }
        contentParent.removeAllViews();
        contentParent.addView(view, params);
        onContentChanged();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        if (ensureSubDecor() == null) {
            super.addContentView(view, params);
            return;
        }
        contentParent.addView(view, params);
        onContentChanged();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (ensureSubDecor() != null) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public void invalidateOptionsMenu() {
        if (contentParent == null) {
            super.invalidateOptionsMenu();
            return;
        }
        contentParent.removeCallbacks(menuUpdater);
        contentParent.post(menuUpdater);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (contentParent != null) {
            SubDecor.setWindowTitle(this, title);
        }
    }
}
