/*
 * Hosts the store page rendered by WeexUiRender inside the store_main container. It switches to
 * EmptyLoadingView while loading or when the soft-SIM network is not ready. initViews must run
 * before the other methods. updateView then creates the renderer lazily and renders again after a
 * failed render. onDestroyView releases the renderer and drops the Activity, after which
 * updateView or showLoadingError would fail on mActivity.
 */
package com.alnovia.roamingpay.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.ui.weexui.WeexUiRender;
import com.alnovia.roamingpay.ui.widget.EmptyLoadingView;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.weexmanager.JsPageManager;

public class StoreFragment {
    private String TAG = "StoreFragment";

    private ViewGroup mStoreContainer;
    private EmptyLoadingView mEmptyLoadingView;
    private WeexUiRender mWeexRenderer;

    private Activity mActivity;

    public StoreFragment(Activity activity) {
        // The hash suffix tells instances apart in logs, and toString returns the same tag.
        TAG = TAG + "@" + hashCode();
        mActivity = activity;
    }

    public void initViews(View res) {
        // store_main must be a FrameLayout in the layout, otherwise this cast throws.
        mStoreContainer = (FrameLayout) res.findViewById(R.id.store_main);
        mEmptyLoadingView = (EmptyLoadingView) res.findViewById(R.id.rp_empty_loading_view);
        mEmptyLoadingView.showLoading(true);

        // Lets the user open system Settings from the no-service empty state.
        mEmptyLoadingView.findViewById(R.id.empty_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mSettingIntent = new Intent(android.provider.Settings.ACTION_SETTINGS );
                mSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(mSettingIntent);
            }
        });
    }

    public void onDestroyView() {
        if (mWeexRenderer != null) {
            mWeexRenderer.release();
        }
        mWeexRenderer = null;
        mActivity = null;
    }

    public void updateView() {
        // Guards against a call before initViews.
        if (mEmptyLoadingView == null || mStoreContainer == null) {
            LogUtils.verbose(TAG, "updateView, ERROR view not init");
            return;
        }
        if (!RoamingPayUtils.isSoftSimNetworkReady()){
            mEmptyLoadingView.showEmptyState(mActivity.getResources().getString(R.string.load_failure_no_service), R.drawable.mz_ic_empty_view_no_network);
            mStoreContainer.setVisibility(View.GONE);
        } else {
            mEmptyLoadingView.setVisibility(View.GONE);
            mStoreContainer.setVisibility(View.VISIBLE);
            setupWeexPage();
        }
    }

    /**
     * With no renderer, one is created and loaded. A failed render is loaded again into the same
     * container. Otherwise the current page is kept, so repeated updateView calls do not reload
     * it.
     */
    private void setupWeexPage() {
        if (mWeexRenderer == null) {
            LogUtils.verbose(TAG, "setJsPage new WXUiRender and setup");
            mWeexRenderer = new WeexUiRender();
            mWeexRenderer.loadAndRender(mActivity, mStoreContainer, JsPageManager.getAppPath());
        }else if (mWeexRenderer.isRenderFailed()) {
            LogUtils.verbose(TAG, "setJsPage  WXUiRender#isRenderError-> setup again");
            mWeexRenderer.loadAndRender(mActivity, mStoreContainer, JsPageManager.getAppPath());
        }else {
            LogUtils.verbose(TAG, "setJsPage do nothing");
        }
    }

    /**
     * Dereferences both views without checks, so it needs initViews first.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            mStoreContainer.setVisibility(View.GONE);
            mEmptyLoadingView.showLoading(true);
        } else {
            mEmptyLoadingView.showLoading(false);
            mStoreContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingError(boolean byNetWork) {
        String message;
        // A network error shows failed_to_data_load when the network is ready and
        // load_failure_no_service when it is not. Any other error just stops the spinner and shows
        // the page.
        if (byNetWork) {
            mStoreContainer.setVisibility(View.GONE);
            if (RoamingPayUtils.isSoftSimNetworkReady()){
                message = mActivity.getResources().getString(R.string.failed_to_data_load);
            }else{
                message = mActivity.getResources().getString(R.string.load_failure_no_service);
            }
            mEmptyLoadingView.showEmptyState(message, R.drawable.mz_ic_empty_view_no_network);
        } else {
            mEmptyLoadingView.showLoading(false);
            mStoreContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String toString() {
        return TAG;
    }

}
