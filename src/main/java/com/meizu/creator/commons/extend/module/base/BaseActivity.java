/*
 * Base screen that runs a fixed startup order: the subclass's requestFeature hook before the
 * superclass onCreate, then the layout if its ID is non-zero, then initViewsAndEvents. Closing the
 * screen through finish also hides the soft keyboard for the focused view, and onDestroy drops the
 * cached input manager and the context reference.
 */
package com.meizu.creator.commons.extend.module.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import flyme.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    private InputMethodManager imputMethodManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate and setContentView, so any window setup it does comes
        // before content is set.
        requestFeature();
        super.onCreate(savedInstanceState);
        // A zero ID skips setContentView, leaving the subclass to provide its views in
        // initViewsAndEvents.
        if (getContentViewLayoutID() != 0) {
            setContentView(getContentViewLayoutID());
        }
        mContext = this;
        initViewsAndEvents();
    }


    protected abstract void initViewsAndEvents();

    protected abstract int getContentViewLayoutID();

    @Override
    public void finish() {
        super.finish();
        hideSoftKeyBoard();
    }

    public void hideSoftKeyBoard() {
        View localView = getCurrentFocus();
        // The input manager is fetched on first use and cached until onDestroy clears it.
        if (imputMethodManager == null) {
            imputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (localView != null && imputMethodManager != null) {
            imputMethodManager.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imputMethodManager != null) {
            imputMethodManager = null;
        }

        if (mContext != null) {
            mContext = null;
        }
    }
    protected abstract void requestFeature();
}
