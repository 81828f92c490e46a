/*
 * Drives the home orders screen as a plain helper driven by its Activity. initViews wires the
 * click targets, puts a RootOrdersLayout inside the scroller and starts loading user info.
 * updateContentViewVisibility chooses between the loading spinner, the empty guide and the order
 * list, and decides whether to show the auth hint. After registerOrderListener it is refreshed by
 * UserInfo's onUserInfo callbacks. Order item actions such as activate, deactivate, refund and
 * details arrive through OrderActionListener. onActivityDestroy unregisters and clears mActivity,
 * and later calls that use mActivity would then fail.
 */
package com.alnovia.roamingpay.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.alnovia.auth.HomeDataInfo;
import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.ui.weexui.WeexUiRender;
import com.alnovia.roamingpay.ui.widget.EmptyLoadingView;
import com.alnovia.roamingpay.ui.widget.RootOrderItemView;
import com.alnovia.roamingpay.ui.widget.RootOrdersLayout;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.RoamingPayUtils;

public class RootOrdersFragment extends ContentLoader.EmptyContentListener
        implements View.OnClickListener, RootOrderItemView.OrderActionListener {

    private String TAG = "RootOrdersFragment";

    private ScrollView mOrdersScroller;
    private RootOrdersLayout mOrdersLayout;
    private EmptyLoadingView mEmptyLoadingView;
    private View mEmptyGuideLayout;
    /**
     * Shown only while auth can be queried and neither HomeDataInfo instance 1 nor 8 is active.
     */
    private AuthHintView mFaceRecognitionView;

    private Activity mActivity;

    /**
     * Only stores the Activity. Views stay null until initViews runs, and
     * updateContentViewVisibility returns early until then.
     */
    public RootOrdersFragment(Activity activity) {
        mActivity = activity;
    }

    public void initViews(View res) {
        res.findViewById(R.id.text_history_orders).setOnClickListener(this);
        res.findViewById(R.id.text_common_questions).setOnClickListener(this);
        mEmptyLoadingView = (EmptyLoadingView) res.findViewById(R.id.rp_empty_loading_view);
        // The empty-state image opens the system Settings screen, handled in onClick.
        mEmptyLoadingView.findViewById(R.id.empty_image).setOnClickListener(this);
        mEmptyGuideLayout = res.findViewById(R.id.order_empty_guide_layout);
        mFaceRecognitionView = new AuthHintView((ViewGroup)res.findViewById(R.id.face_recognition_layout));
        mEmptyLoadingView.showLoading(true);
        mOrdersLayout = new RootOrdersLayout(mActivity);
        mOrdersScroller = (ScrollView) res.findViewById(R.id.orders_scroller);
        mOrdersScroller.addView(mOrdersLayout);
        // Starts loading user data; the listener callback onUserInfo refreshes visibility when it
        // arrives.
        UserInfo.getInstance().init();
        // A first pass using whatever order and user data is already available. It runs last
        // because it needs the scroller assigned above.
        updateContentViewVisibility();
    }


    @Override
    public void onUserInfo(UserInfo p) {
        updateContentViewVisibility();
    }

    /**
     * Must be called for onUserInfo to fire, and is paired with the unregister in
     * onActivityDestroy.
     */
    public void registerOrderListener() {
        UserInfo.getInstance().registerListener(this);
    }

    public void onActivityDestroy() {
        LogUtils.verbose(TAG, "onActivityDestroy()... ");
        UserInfo.getInstance().unregisterListener(this);
        mActivity = null;
    }

    public void updateOrderView(Order order) {
        LogUtils.debug(TAG, "updateOrderView() " + order);
        if (mOrdersLayout != null) {
            mOrdersLayout.updateOrder(order);
        }
    }

    /**
     * Decides what the screen shows. Not loaded and no token shows the guide. Not loaded with a
     * token shows the spinner. Loaded with no pending orders shows the guide when the network is
     * ready, or the no-service state otherwise. Pending orders show the list.
     */
    public void updateContentViewVisibility() {
        if (mOrdersScroller == null) {
            return;
        }

        final HistoryOrderManager main = HistoryOrderManager.getMain();
        final HistoryOrderManager overseas = HistoryOrderManager.getOverseas();
        final boolean hasAvailableOrder = OrderManager.hasPendingOrders();
        if (hasAvailableOrder) {
            // The layout is refreshed only when there are pending orders. Otherwise it keeps its
            // old items but the scroller is hidden below.
            mOrdersLayout.updateContent(this);
        }
        LogUtils.debug(TAG, "hasAvailableOrder: " + hasAvailableOrder);
        // Each manager counts as done on a local error or a load result. For example, if main has
        // a result but overseas is still loading, this is false.
        boolean ordersLoaded = (main.isLocalError() || main.hasLoadResult())
                && (overseas.isLocalError() || overseas.hasLoadResult());
        // Pending orders show the list even if a manager has not finished loading.
        ordersLoaded |= hasAvailableOrder;
        if (!ordersLoaded) {
            if (!FlymeEnvironment.hasToken()) {
                mEmptyLoadingView.setContainerVisible(false);
                mEmptyGuideLayout.setVisibility(View.VISIBLE);
                mOrdersScroller.setVisibility(View.GONE);
            } else {
                LogUtils.verbose(TAG, "mEmptyLoadingView show loading");
                mEmptyLoadingView.showLoading(true);
                mEmptyGuideLayout.setVisibility(View.GONE);
                mOrdersScroller.setVisibility(View.GONE);
            }
        } else { //ordersLoaded
            if (hasAvailableOrder != true){
                if (RoamingPayUtils.isSoftSimNetworkReady()){
                    mEmptyLoadingView.setContainerVisible(false);
                    mEmptyGuideLayout.setVisibility(View.VISIBLE);
                }else {
                    mEmptyLoadingView.showEmptyState(mActivity.getResources().getString(R.string.load_failure_no_service), R.drawable.mz_ic_empty_view_no_network);
                    mEmptyGuideLayout.setVisibility(View.GONE);
                }
                logIfDebug("updateContentViewVisibility ordersLoaded!!");
                mOrdersScroller.setVisibility(View.GONE);
            }else {
                mEmptyLoadingView.setContainerVisible(false);
                mEmptyGuideLayout.setVisibility(View.GONE);
                mOrdersScroller.setVisibility(View.VISIBLE);
            }
        }

        // The hint text is built from the home-data label string and inserted into auth_hint_msg.
        if (UserInfo.getInstance().canQueryAuth() &&
                !HomeDataInfo.getInstance(1).isActive()
                && !HomeDataInfo.getInstance(8).isActive()) {
            // Uses mActivity, so this must not run after onActivityDestroy clears it.
            final String dataName = mActivity.getString(R.string.home_data_label);
            mFaceRecognitionView.setHint(true, mActivity.getString(R.string.auth_hint_msg, dataName));
        } else {
            mFaceRecognitionView.setContainerVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The two text links open WeexUiRender default pages 7 and 5. The Settings intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        switch (v.getId()) {
            case R.id.empty_image:
                Intent mSettingIntent = new Intent(android.provider.Settings.ACTION_SETTINGS );
                mSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(mSettingIntent);
                break;

            case R.id.text_history_orders:
                UsageLog.logHistoryClick();
                mActivity.startActivity(WeexUiRender.createDefaultPageIntent(mActivity, 7));
                break;

            case R.id.text_common_questions:
                UsageLog.logQuestionClick();
                mActivity.startActivity(WeexUiRender.createDefaultPageIntent(mActivity, 5));
                break;
        }
    }

    @Override
    public void onRightButtonClick(Order order) {
        int status = order.getStatus();
        // An unauthenticated special-subtype order starts the pay flow instead of changing state.
        // Status 104 deactivates the order, and any other status activates it.
        if (order.isSpecialSubType() && !UserInfo.getInstance().isAuthenticated()) {
            UserInfo.getInstance().startPayFlow(mActivity);
        } else if (104 == status) {
            LogUtils.info(TAG, "RootOrders-onClick, to deactivate...");
            OrderManager.getInstance(order).deactivate(order);
        } else {
            LogUtils.info(TAG, "RootOrders-onClick, to activate...");
            OrderManager.getInstance(order).activate(order);
        }
    }

    @Override
    public void onItemClick(Order order) {
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target activity
        // forward instead of stacking a new one. Roaming orders go to page 7 with roaming_type 1,
        // and others go to the details screen with roaming_type 0.
        if (order.isRoaming()) {
            UsageLog.logSuiteCardClick(1);
            mActivity.startActivity(WeexUiRender.createDefaultPageIntent(mActivity, 7)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .putExtra("suite_sub_type", order.getSubType())
                    .putExtra("roaming_type", 1));
        } else {
            UsageLog.logSuiteCardClick(0);
            mActivity.startActivity(new Intent(mActivity, OrderDetailsActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .putExtra("order_id", order.orderId)
                    .putExtra("roaming_type", 0));
        }
    }

    @Override
    public void onLeftButtonClick(Order order) {
        // Opens the refund terms dialog, which may show the retry dialog instead when the network
        // is not ready.
        RefundHelper.getInstance().showRefundDialog(mActivity, order);
    }


    /**
     * Writes a debug log only when verbose logging is on.
     */
    private void logIfDebug(String msg) {
        if (LogUtils.verboseEnabled) {
            LogUtils.debug(TAG, msg);
        }

    }
}
