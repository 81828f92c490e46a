package com.meizu.hybrid.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.meizu.hybrid.ResourceIds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts a stack of hybrid page fragments in one container: a page opened inside the activity goes
 * on top, a closed page hands its result to the page below, and closing the last page finishes.
 */
public abstract class HybridContainerActivity extends HybridBaseActivity {
    /**
     * The tag ends in the page's back stack depth: the first page is hybrid_page_0 and the next
     * pushed one hybrid_page_1.
     */
    private static final String TAG_PREFIX = "hybrid_page_";

    protected FragmentManager fragmentManager;
    protected String fragmentTag;

    @Override
    protected int getLayoutId() {
        return ResourceIds.LayoutResources.activity_hybrid_base;
    }

    protected int getContainerId() {
        return ResourceIds.ViewIds.container;
    }

    protected int getWebViewLayerType() {
        return View.LAYER_TYPE_HARDWARE;
    }

    protected int getNextWebViewLayerType() {
        return View.LAYER_TYPE_HARDWARE;
    }

    @Override
    protected void initData() {
        // onCreate calls initData before any page is loaded, so every page method can use the
        // manager.
        fragmentManager = getSupportFragmentManager();
    }

    protected abstract HybridBaseFragment createFragment();

    /**
     * Shows the page at url in a new fragment; on top of the current one when addToBackStack.
     */
    protected void loadPage(String url, Bundle arguments, boolean addToBackStack) {
        addPage(url, arguments, addToBackStack, null, 0);
    }

    private void addPage(String url, Bundle arguments, boolean addToBackStack, Fragment from, int requestCode) {
        // Without addToBackStack only the first page is added; the call is ignored while the
        // container holds a page.
        if (fragmentManager.findFragmentById(getContainerId()) != null && !addToBackStack) {
            return;
        }
        // arguments must not be null, and the caller's bundle is changed by the url written into
        // it.
        arguments.putString("url", url);
        HybridBaseFragment fragment = createFragment();
        fragment.setArguments(arguments);
        if (from != null) {
            // The opener is kept as target so closePageFragment can hand it the result with this
            // requestCode.
            fragment.setTargetFragment(from, requestCode);
        }
        // Built before commit from the depth the page will have: with one entry on the stack, a
        // pushed page gets hybrid_page_2.
        fragmentTag = TAG_PREFIX + (fragmentManager.getBackStackEntryCount() + (addToBackStack ? 1 : 0));
        if (addToBackStack) {
            // The page below stays (hidden), so its page is still there when this one closes.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment current = fragmentManager.findFragmentById(getContainerId());
            if (current != null) {
                transaction.hide(current);
            }
            transaction.add(getContainerId(), fragment, fragmentTag).addToBackStack(fragmentTag).commit();
        } else {
            fragmentManager.beginTransaction().add(getContainerId(), fragment, fragmentTag).commit();
        }
    }

    /**
     * The "page_name" of a display json, or null.
     */
    protected String getPageName(String display) {
        if (TextUtils.isEmpty(display)) {
            return null;
        }
        try {
            return new JSONObject(display).optString("page_name", null);
        } catch (JSONException e) {
            return null;
        }
    }

    protected void openPageFragment(Fragment from, String url, int requestCode, Bundle arguments) {
        addPage(url, arguments, true, from, requestCode);
    }

    /**
     * Closes the page: the page below gets the data as its page result; the last page finishes the
     * activity with it.
     */
    protected void closePageFragment(Fragment fragment, String url, String data) {
        Intent result = new Intent().putExtra("result_data", data);
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Target and request code are read before the pop, so they come from the closing page.
            Fragment target = fragment != null ? fragment.getTargetFragment() : null;
            int requestCode = fragment != null ? fragment.getTargetRequestCode() : 0;
            fragmentManager.popBackStackImmediate();
            // The tag follows the new depth, so reloadPage finds the page now on top.
            fragmentTag = TAG_PREFIX + fragmentManager.getBackStackEntryCount();
            if (target != null) {
                // Called directly, not through the fragment manager, always with RESULT_OK.
                target.onActivityResult(requestCode, Activity.RESULT_OK, result);
            }
        } else {
            // The last page closes the activity and passes its data to whoever started it.
            setResult(RESULT_OK, result);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The top listener goes first, then one pushed page is popped; at the root the activity
        // finishes.
        if (fragmentLogics != null && fragmentLogics.get(fragmentLogics.size() - 1).onBackPressed()) {
            return;
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
            fragmentTag = TAG_PREFIX + fragmentManager.getBackStackEntryCount();
        } else {
            finish();
        }
    }

    public void reloadPage() {
        // Only the page whose tag equals fragmentTag is reloaded.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        if (fragment instanceof HybridBaseFragment) {
            ((HybridBaseFragment) fragment).reloadPage();
        }
    }
}
