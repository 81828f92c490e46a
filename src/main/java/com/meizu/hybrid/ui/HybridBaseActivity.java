/*
 * Reads the page title from the JSON "display" extra before the layout is set, then routes up and
 * back presses to the most recently added fragment listener, falling back to finishing or the
 * default back handling. Pages open in a new activity of the fragment's page class, and the module
 * and finish-all results reach the caller through setResult before finish.
 */
package com.meizu.hybrid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MenuItem;

import flyme.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the hybrid activities: the title from the "display" extra, the page fragments' back and
 * home handling, and the page and module results.
 */
public abstract class HybridBaseActivity extends AppCompatActivity {

    public interface FragmentLogic {
        boolean onBackPressed();

        boolean onHomePressed();
    }

    /**
     * Adds nothing to FragmentLogic; addPressListener takes only this type.
     */
    public interface PressListener extends FragmentLogic {
    }

    public interface BackPressHandler {
        boolean handleBackPressed();
    }

    /**
     * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a finish-all
     * apart.
     */
    public static final int RESULT_FINISH_ALL = 11;

    protected String title;
    /** The fragments' press listeners, the first added first; null while there is none. */
    protected List<FragmentLogic> fragmentLogics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView and initData, so both can already use the title.
        title = parseTitle(getIntent().getStringExtra("display"));
        setContentView(getLayoutId());
        initData();
    }

    /**
     * Null for an empty or missing extra, for text that is not JSON, and when there is no "title"
     * key; {"title":"A"} gives "A".
     */
    private static String parseTitle(String display) {
        if (TextUtils.isEmpty(display)) {
            return null;
        }
        try {
            return new JSONObject(display).optString("title", null);
        } catch (JSONException e) {
            return null;
        }
    }

    protected abstract int getLayoutId();

    protected void initData() {
    }

    public void addPressListener(PressListener listener) {
        if (fragmentLogics == null) {
            fragmentLogics = new ArrayList<>();
        }
        fragmentLogics.add(listener);
    }

    public void removePressListener(PressListener listener) {
        if (fragmentLogics != null) {
            fragmentLogics.remove(listener);
            // Dropping the empty list keeps the rule that a non-null list has an item, which the
            // get(size - 1) calls below rely on.
            if (fragmentLogics.isEmpty()) {
                fragmentLogics = null;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            return onHomePressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The up button: the page on top may take it, else the activity finishes.
     */
    protected boolean onHomePressed() {
        // Only the last added listener is asked; the press counts as handled either way.
        if (fragmentLogics != null && fragmentLogics.get(fragmentLogics.size() - 1).onHomePressed()) {
            return true;
        }
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Only the last added listener is asked; false from it means the default back handling.
        if (fragmentLogics != null && fragmentLogics.get(fragmentLogics.size() - 1).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    public void replacePage(int requestCode, Fragment fragment, String url, String data, String display) {
        openPage(requestCode, fragment, url, data, display);
    }

    public void finishPage(Fragment fragment, String state, String display) {
        closePage(fragment, state, display);
    }

    /**
     * Opens the page in the fragment's page activity, as a start type 1 page, so that the page's
     * result callback is answered when it closes.
     */
    public void openPage(int requestCode, Fragment fragment, String url, String data, String display) {
        // Throws ClassCastException unless the fragment is a HybridBaseFragment; url, data and
        // display go as extras of those names, so the new activity's onCreate reads display for
        // its title.
        HybridBaseFragment page = (HybridBaseFragment) fragment;
        page.startActivitySafely(new Intent(this, page.getPageActivityClass()).putExtra("url", url)
                .putExtra("data", data).putExtra("display", display), HybridBaseFragment.REQUEST_CODE_START_PAGE);
    }

    public void closePage(Fragment fragment, String url, String data) {
        finish();
    }

    /**
     * Ends the module with its result data for the caller.
     */
    public void finishModule(boolean animated, String data) {
        setResult(RESULT_OK, new Intent().putExtra("result_data", data));
        finish();
        // overridePendingTransition right after finish replaces the exit animation; 0, 0 means
        // none.
        if (!animated) {
            overridePendingTransition(0, 0);
        }
    }

    public void finishAllPages() {
        setResult(RESULT_FINISH_ALL);
        finish();
    }

    public void onTitleChanged(Fragment fragment, String title, String url) {
    }

    public void onPageCreated(int position, Fragment fragment, String url, String tag, String title) {
    }

    public void reloadPages() {
    }
}
