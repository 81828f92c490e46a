/*
 * Opens a single hybrid page from the launching intent and adjusts the action bar and the
 * container's top margin to the requested display mode. initData copies every intent extra into
 * the page arguments and derives a full-screen flag from the url's query string. applyTitleMode
 * then uses that flag and the show_title extra. openPage and closePage forward navigation to the
 * base class's fragment helpers, passing the arguments that a follow-up page needs.
 */
package com.meizu.hybrid.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.d.e;

public abstract class SimpleHybridActivity extends HybridContainerActivity {
    public final String fullScreenKey = "isFullScreen";

    @Override
    protected void initData() {
        super.initData();

        // webViewLayerType is put first, so an intent extra with the same key replaces it through
        // putAll.
        Bundle arguments = new Bundle();
        arguments.putInt("webViewLayerType", getWebViewLayerType());

        // 传递所有参数
        Bundle bundle = getIntent().getExtras();
        // These defaults apply when the intent has no extras: the title is shown, url is null and
        // full-screen mode is off.
        boolean showTitle = true;
        String url = null;
        boolean isFullScreenMode = false;
        if (bundle != null) {
            arguments.putAll(bundle);
            showTitle = bundle.getBoolean("show_title", true);
            url = bundle.getString("url");
            isFullScreenMode = isFullScreenUrl(url);
            // Nested scrolling is enabled exactly when the url asks for full-screen mode.
            arguments.putBoolean("enable_nested_scroll", isFullScreenMode);
        }

        loadPage(url, arguments, false);

        applyTitleMode(showTitle, isFullScreenMode);
    }

    /**
     * The contains check skips parsing urls that cannot carry the key. getBooleanQueryParameter
     * treats "false" or "0" as false and any other present value as true, so "?isFullScreen=1"
     * yields true. A url that contains the key only outside its query string yields false.
     */
    private boolean isFullScreenUrl(String url) {
        boolean isFullScreenMode = false;
        if (!TextUtils.isEmpty(url) && url.contains(fullScreenKey)) {
            final Uri uri = Uri.parse(url);
            if (null != uri) {
                isFullScreenMode = uri.getBooleanQueryParameter(fullScreenKey, false);
            } else {
                Log.e("SimpleHybridActivity", "Can not parse url:" + url);
            }
            Log.e("SimpleHybridActivity", "Url is full screen?" + isFullScreenMode);
        }
        return isFullScreenMode;
    }

    @Override
    public void openPage(int requestCode, Fragment fragment, String msgId, String nextMsgId, String pageName) {
        // Builds the arguments for the next page: nextMsgId goes under data, the page name under
        // display, and the layer type comes from getNextWebViewLayerType rather than
        // getWebViewLayerType.
        Bundle arguments = new Bundle();
        arguments.putString("data", nextMsgId);
        arguments.putString("display", pageName);
        arguments.putInt("webViewLayerType", getNextWebViewLayerType());

        String statsName = getPageName(pageName);
        // page_name is added only when getPageName yields a non-empty value.
        if (!TextUtils.isEmpty(statsName)) {
            arguments.putString("page_name", statsName);
        }

        openPageFragment(fragment, msgId, requestCode, arguments);
    }

    @Override
    public void closePage(Fragment fragment, String msgId, String pageName) {
        closePageFragment(fragment, msgId, pageName);
    }

    /**
     * 根据展示模式,调整布局
     */
    protected void applyTitleMode(boolean showTitle, boolean isFullScreenMode) {
        ActionBar actionBar = getSupportActionBar();
        if (null == actionBar) {
            return;
        }

        // There are three cases. With the title hidden, the margin is e.b. With the title shown
        // and not full screen, it is e.b plus e.a. With the title shown in full screen, it stays
        // 0.
        int addtionalTopHeight = 0;
        if (!showTitle) {
            actionBar.d();
            addtionalTopHeight = e.b(getApplicationContext());
        } else {
            actionBar.b(true);
            if (!TextUtils.isEmpty(title)) {
                actionBar.a(title);
            }
            if (!isFullScreenMode) {
                addtionalTopHeight = e.b(getApplicationContext()) + e.a(getApplicationContext());
            }
        }
        // A zero height leaves the layout's existing margin untouched, and the margin is changed
        // only when the container uses MarginLayoutParams.
        if (addtionalTopHeight > 0) {
            View container = findViewById(getContainerId());
            ViewGroup.LayoutParams params = container == null ? null : container.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = addtionalTopHeight;
                container.setLayoutParams(params);
            }
        }
    }

}
