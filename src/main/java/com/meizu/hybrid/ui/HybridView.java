/*
 * Builds the whole view of a hybrid page in code and switches which layer is visible. The
 * constructor stacks its children in add order: the refresh layout wrapping the web view, the
 * loading view, the network-error and no-network messages, then a horizontal progress bar at the
 * top, so later children draw over earlier ones. Each state change goes through the private show
 * method, which leaves only one overlay visible and records in pageLoaded whether the content is
 * on screen. destroy detaches the web view before destroying it.
 */
package com.meizu.hybrid.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meizu.hybrid.BaseWebView;
import com.meizu.hybrid.ResourceIds;
import com.meizu.ptrpullrefreshlayout.listener.OnRefreshListener;

/**
 * The view of a hybrid page: the web view (in a pull-to-refresh layout), a load progress bar on
 * top, and the loading, network-error and no-network views, one of which shows at a time.
 */
public class HybridView extends FrameLayout {
    private final BaseWebView webView;
    private final SwipeRefreshLayout refreshLayout;
    private final ProgressBar progressBar;
    private final View loadingView;
    private final TextView networkErrorView;
    private final TextView noNetworkView;
    private boolean pageLoaded;

    public HybridView(Context context) {
        super(context);
        webView = new BaseWebView(context);
        refreshLayout = new SwipeRefreshLayout(context);
        // Pull-to-refresh starts off; setPullToRefreshEnabled turns it on together with its
        // listener.
        refreshLayout.setEnabled(false);
        refreshLayout.addView(webView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout loading = new LinearLayout(context);
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        loading.addView(new ProgressBar(context));
        TextView loadingText = new TextView(context);
        loadingText.setText(ResourceIds.StringResources.hybrid_msg_loading);
        loading.addView(loadingText);
        loadingView = loading;
        // Added after the refresh layout so the loading overlay draws above the web view.
        addView(loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        networkErrorView = createMessageView(context, ResourceIds.StringResources.hybrid_network_error_to_refresh);
        noNetworkView = createMessageView(context, ResourceIds.StringResources.hybrid_no_network_to_setting);

        // Horizontal style with a max of 100, so setProgress takes a percentage: 40 fills the bar
        // to 40%.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        // Added last, so the bar stays above every other layer, including the error messages.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // The view starts in the loading state, with pageLoaded false.
        showLoading();
    }

    /**
     * Makes a centered, full-size message that starts hidden and adds it as a child at once, so
     * noNetworkView, created second, sits above networkErrorView.
     */
    private TextView createMessageView(Context context, int textId) {
        TextView view = new TextView(context);
        view.setText(textId);
        view.setGravity(Gravity.CENTER);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public BaseWebView getWebView() {
        return webView;
    }

    public void setNoNetworkClickListener(OnClickListener listener) {
        noNetworkView.setOnClickListener(listener);
    }

    public void setNetworkErrorClickListener(OnClickListener listener) {
        networkErrorView.setOnClickListener(listener);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Every overlay but the one passed is hidden. The refresh layout stays VISIBLE under the
     * loading view and turns INVISIBLE, not GONE, under the error views, so it keeps its laid-out
     * size. pageLoaded becomes true only for the content state.
     */
    private void show(View shown) {
        loadingView.setVisibility(shown == loadingView ? VISIBLE : GONE);
        networkErrorView.setVisibility(shown == networkErrorView ? VISIBLE : GONE);
        noNetworkView.setVisibility(shown == noNetworkView ? VISIBLE : GONE);
        refreshLayout.setVisibility(shown == refreshLayout || shown == loadingView ? VISIBLE : INVISIBLE);
        pageLoaded = shown == refreshLayout;
    }

    public void showContent() {
        show(refreshLayout);
    }

    public void showLoading() {
        show(loadingView);
    }

    /**
     * The top progress bar is hidden first because show never touches it.
     */
    public void showNetworkError() {
        hideProgress();
        show(networkErrorView);
    }

    public void showNoNetwork() {
        hideProgress();
        show(noNetworkView);
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * Wraps the library's OnRefreshListener in the SwipeRefreshLayout type; a null listener clears
     * the callback while enabled is still applied.
     */
    public void setPullToRefreshEnabled(boolean enabled, final OnRefreshListener listener) {
        refreshLayout.setEnabled(enabled);
        refreshLayout.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    /**
     * Ends the spinner that a pull started; SwipeRefreshLayout keeps it spinning until this is
     * called.
     */
    public void stopPullToRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * The web view is removed from the refresh layout before it is destroyed.
     */
    public void destroy() {
        refreshLayout.removeView(webView);
        webView.destroy();
    }
}
