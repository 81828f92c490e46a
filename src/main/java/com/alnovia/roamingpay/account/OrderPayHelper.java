/*
 * Drives one purchase of a suite. startPay submits an order to the server, createListener passes
 * the created order to the payment call in startPayment, and the payment result or a later server
 * poll ends in onPaySuccess or a cancel. When order creation fails on account grounds, the token
 * is refreshed and the order resubmitted, up to three times. After payment starts, two polling
 * paths (handler message 1 and scheduleQuery) ask the server for the pay result and share
 * retryPending, so each path skips while a query is outstanding. The static buying flag is shared
 * by all instances and blocks a second purchase until some path clears it.
 */
package com.alnovia.roamingpay.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.IotSimBlackList;
import com.alnovia.roamingpay.area.MzOrder;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.Suite;
import com.alnovia.roamingpay.error.UseErrorLog;
import com.alnovia.roamingpay.ui.LoadingDialogHelper;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

public class OrderPayHelper {

    private Activity activity;
    private Context context;
    private Suite suite;
    private int suiteId;

    /**
     * Starts as a fresh order for the suite's mode and is replaced by the created order in
     * startPayment; buildOrder reads its id.
     */
    private MzOrder orderInfo;
    /**
     * Set only in startPayment from the created order; isOrderPaid looks this id up in the order
     * history.
     */
    private String orderId;
    private String channel;

    /**
     * Set in onPaySuccess and never cleared here, so once true every later poll of this instance
     * stops early.
     */
    private boolean paySuccess;
    private int buyAmount;
    private float payPrice;

    /**
     * Counts token-refresh-and-resubmit rounds in createListener; startPay resets it for each
     * purchase.
     */
    private int createRetryCount = 0;
    /**
     * True while a pay-result query is scheduled or awaiting its answer; both polling paths check
     * it before starting a query and clear it when the answer arrives.
     */
    boolean retryPending;

    /**
     * Static, so it is shared by every helper: set in startPay and cleared on success, give-up or
     * error.
     */
    static boolean buying;

    public static void resetBuying(){
        buying = false;
    }

    public static boolean isBuying() {
        return buying;
    }

    /**
     * The context comes from the application, so toasts and activity starts still work after
     * releaseActivity has dropped the activity.
     */
    public OrderPayHelper(Activity activity, Suite suite, String channel){
        orderInfo = new MzOrder(suite.getMode());
        this.activity = activity;
        this.suite = suite;
        this.channel = channel;
        suiteId = suite.getMode();
        context = FlymeEnvironment.getAppContext();
    }

    // 创建订单
    private ContentLoader.ContentListener createListener = new ContentLoader.EmptyContentListener() {
        @Override
        public void onMzOrder(MzOrder mzOrder) {
            LogUtils.debug("OrderPayHelper", "onMzOrderCreated() " + mzOrder);
            LoadingDialogHelper.getInstance().dismissDialog();
            // An order counts as created when it carries either an id or an order info string.
            if (mzOrder != null && (!TextUtils.isEmpty(mzOrder.id) || !TextUtils.isEmpty(mzOrder.orderInfo))) {
                // The activity may have been released by now; in that case the flow is treated as
                // a payment failure, which schedules a delayed server query.
                if(OrderPayHelper.this.activity != null) {
                    startPayment(OrderPayHelper.this.activity, mzOrder);
                } else {
                    onPayFailed("user quit ui!");
                    LogUtils.dumpStackTrace("OrderPayHelper", "onMzOrderCreated() activity is null!");
                }
            } else {
                // Only account failures are retried. Starting from 0, failures at counts 0, 1 and
                // 2 each clear and refetch the token and resubmit; a failure at count 3 reaches
                // the error path and logs the over-count reason.
                if(createRetryCount < 3 && mzOrder != null && mzOrder.isAccountFailed()){
                    createRetryCount ++;
                    FlymeEnvironment.getInstance().clearToken();
                    FlymeEnvironment.getInstance().requestToken(new FlymeEnvironment.FlymeTokenListener(true) {
                        @Override
                        public void onTokenSuccess(String token) {
                            LoadingDialogHelper.getInstance().showDialog(activity, R.string.text_create_order);
                            // The resubmit reuses the amount and rounded price that startPay
                            // stored, with this same listener.
                            mzOrder.submit(suite, channel, buyAmount, payPrice, createListener);
                        }

                        @Override
                        public void onTokenError(String msg) {
                            RoamingPayUtils.showToastResource(context, R.string.account_abnormal);
                            buying = false;
                            NnwData.getInstance().onCancelPaying();
                            UseErrorLog.addError(22, appendChannel("ReGetFlymeTokenError"));
                        }
                    });
                    // Returning keeps buying set while the token request and resubmit are pending.
                    return;
                }

                // Toast choice: with the network ready, the server's message if there is one,
                // otherwise a generic failure text; without network, a no-service text.
                RoamingPayUtils.showToast(context,
                        RoamingPayUtils.isSoftSimNetworkReady() ?
                                ((mzOrder == null || TextUtils.isEmpty(mzOrder.message)) ?
                                        context.getString(R.string.create_order_failure) : mzOrder.message)
                                : context.getString(R.string.load_failure_no_service));
                buying = false;

                // 恢复到“点击购买”的状态
                NnwData.getInstance().onCancelPaying();

                if(createRetryCount >= 3){
                    UseErrorLog.addError(22, appendChannel("ReTryCreateOrderCountOver"));
                }else if(mzOrder != null && !TextUtils.isEmpty(mzOrder.message)){
                    UseErrorLog.addError(22, appendChannel("ErrorFromServer"), mzOrder.message);
                }else{
                    UseErrorLog.addError(22, appendChannel("Unknown"));
                }
            }
        }
    };

    // 支付处理
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries the check count in arg1, starting at 1 from startPayment.
            if(msg.what == 1){ //RETRY
                if(retryPending || isOrderPaid()){
                    buying = false;
                    return;
                }

                retryPending = true;
                final int count = msg.arg1;
                // A fresh probe order is built from the stored order id for each check.
                Order order = buildOrder(false);
                order.checkPayResult2(new ContentLoader.EmptyContentListener(){
                    @Override
                    public void onProvider(Order order) {
                        retryPending = false;
                        // The listener removes itself so a later update of the same order does not
                        // run this check again.
                        order.removeListener(this);

                        if(isOrderPaid()){
                            buying = false;
                            return;
                        }

                        if (order.isUnpayed2()){
                            // Counts 1 to 3 post the next check 60 s later, so at most four checks
                            // run; an unpaid answer on the fourth gives up and restores the buy
                            // state.
                            if(count <= 3){ // 支付后三次重试机制
                                sendMessageDelayed(obtainMessage(1, count + 1, 0), 60000);
                            }else {
                                buying = false;
                                // 恢复到“点击购买”的状态
                                removeMessages(2);
                                NnwData.getInstance().onCancelPaying();
                            }
                        }else{ // paid
                            onPaySuccess(order);
                        }
                    }
                });

            }
        }
    };

    /**
     * Rebuilds a local order from the created order's id and the stored amount and price. With
     * autoAdd false, both local and server status are set to 5 before a pay-result query; with
     * true, the status is left for onPaySuccess, which calls onPayedSuccess.
     */
    private Order buildOrder(boolean autoAdd){
        Order order = new Order(suite.getMode());
        order.orderId = orderInfo.id;
        order.onPurchased(suite, buyAmount, payPrice);

        if(!autoAdd){
            order.setStatus(5);
            order.setStatusInServer(5);
        }
        return order;
    }

    /**
     * 开始购买
     */
    public void startPay(int amount, float price){
        LogUtils.debug("OrderPayHelper",
                "startPay() suiteId:" + suite.isCompact + ", buyAmount:" + amount + ", payPrice:" + price + ", sBuying: " + buying);

        // 避免连续点击两个以上购买动作同时进行
        if(buying) {
            // While any purchase is open, another tap returns here silently.
            return;
        }
        createRetryCount = 0;
        buying = true;

        buyAmount = amount;
        // The price is rounded once here, so the first submit and any resubmit send the same
        // value.
        payPrice = RoamingPayUtils.roundToTwoDecimals(price);

        // With these debug flags, no server call is made: a time-based id is set and success
        // follows at once.
        if(DebugHelper.skipPayEnabled || DebugHelper.fakeDataEnabled) {
            orderInfo.id = String.valueOf(System.currentTimeMillis());
            onPaySuccess(null);
            return;
        }

        LoadingDialogHelper.getInstance().showDialog(activity, R.string.text_create_order);
        orderInfo.submit(suite, channel, buyAmount, payPrice, createListener);

        NnwData.getInstance().onStartPaying();
    }

    private void openRootActivity() {
        Intent intent = new Intent(context, RootActivity.class).putExtra("from", "buySuite");
        RoamingPayUtils.startActivitySafely(context, intent);
    }
    /**
     * paidOrder comes from a server query; null means success came from the payment call or a
     * debug path, so a local order is built and marked paid. Adding it to the history makes
     * isOrderPaid true for any pending poll, then the root screen opens and the activity is
     * released.
     */
    private void onPaySuccess(Order paidOrder){
        if(DebugHelper.debugBuildCopy) {
            RoamingPayUtils.showShortToast("支付成功!");
        }

        buying = false;
        paySuccess = true;
        Order order = paidOrder;
        if(order == null){
            order = buildOrder(true);
            order.onPayedSuccess();
        }

        HistoryOrderManager mgr = HistoryOrderManager.getManagerForType(suite.getMode());
        mgr.addOrder(order);
        order.checkLoadSimInfo();

        if(order.isPaid()) {
            UsageLog.logPaySuccess(suite.isCompact, buyAmount);
        }else{
            UsageLog.logOrder(order.getAreaId(), buyAmount);
        }

        openRootActivity();

        NnwData.getInstance(suiteId).onSuiteBought();
        releaseActivity();

        // IoT monthly or daily orders also trigger a blacklist update.
        if(order.isIotMonth() || order.isIotDay()) {
            IotSimBlackList.updateBlacklist();
        }
    }

    /**
     * A failure still schedules a query 5 s later, since the server may have recorded the payment
     * anyway; with fake data enabled it is treated as success instead.
     */
    private void onPayFailed(String debugMsg){
        if(DebugHelper.fakeDataEnabled){
            onPaySuccess(null);
        }else{
            if(DebugHelper.debugBuildCopy && !TextUtils.isEmpty(debugMsg)){
                RoamingPayUtils.showShortToast("支付失败, " + debugMsg);
            }else{
                LogUtils.dumpStackTrace("OrderPayHelper", "Fail to pay.");
            }

            buying = false;
            scheduleQuery(null, 5000);
            NnwData.getInstance().onStartPaying();
            releaseActivity();
        }
    }


    /**
     * Paid means either this helper saw success or the history already holds an order with
     * orderId.
     */
    final boolean isOrderPaid(){
        return paySuccess || (HistoryOrderManager.getManagerForType(suiteId).findOrderById(orderId) != null);
    }
    /**
     * Runs at most two checks: first after delay (5000 from onPayFailed), then after 10000. An
     * unpaid answer at 10000 gives up, and the second check reuses the order from the first.
     */
    private void scheduleQuery(final Order order, final int delay){
        // Also skips when a handler check is outstanding, since both paths share this flag.
        if(retryPending){
            return;
        }
        retryPending = true;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isOrderPaid()){
                    buying = false;
                    return;
                }

                Order o = order;
                if(o == null){
                    o = buildOrder(false);
                }

                o.checkPayResult2(new ContentLoader.EmptyContentListener(){
                    @Override
                    public void onProvider(Order order) {
                        retryPending = false;
                        order.removeListener(this);

                        if(isOrderPaid()){
                            buying = false;
                            return;
                        }

                        if (order.isUnpayed2()){
                            if(delay < 10000){
                                scheduleQuery(order, 10000);
                            }else{
                                buying = false;
                                // 恢复到“点击购买”的状态
                                NnwData.getInstance().onCancelPaying();

                            }
                        }else{ // paid
                            onPaySuccess(order);
                        }
                    }
                });
            }
        }, delay);
    }
    /**
     * A null order restores the buy state. Otherwise, the order is stored, its orderInfo string
     * goes to the payment call, and the first retry check is posted 60 s later.
     */
    public void startPayment(Activity activity, MzOrder orderInfo){
        this.orderInfo = orderInfo;
        if (orderInfo != null) {

            NnwData.getInstance().onStartPaying();

            orderId = orderInfo.id;
            String info = orderInfo.orderInfo;

            if(DebugHelper.fakeDataEnabled){
                onPaySuccess(null);
                return;
            }

            if(activity == null){
                LogUtils.info("OrderPayHelper", "pay() no Activity, break.");
                buying = false;
                return;
            }

            // Message 2 is removed before posting, so only one copy is pending; it waits 600 s and
            // is removed once a payment result arrives.
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 600000);
            com.meizu.account.pay.g.a(activity, info, new com.meizu.account.pay.c(){
                @Override
                public void a(int resultCode, String orderInfo, String errMsg) {
                    LogUtils.debug("OrderPayHelper", "onPayResult() " + resultCode + ", errMsg: " + errMsg + ", orderInfo: " + orderInfo);

                    // Removing message 1 stops a pending 60 s check once the payment call answers.
                    handler.removeMessages(2);
                    handler.removeMessages(1);// remove reply-check

                    switch (resultCode) {
                        // Code 0 counts as success; code 2 and any unlisted code count as failure.
                        case 0:
                            onPaySuccess(null);
                            break;
                        case 2:
                            if (DebugHelper.debugPurchase) {
                                UseErrorLog.addError(22, appendChannel("Debug"), "Only for debug");
                            }
                            onPayFailed((String) null);
                            break;
                        // Code 5 counts as success only while buying is still set; otherwise only
                        // a toast is shown.
                        case 5:
                            if (buying) {
                                onPaySuccess(null);
                            } else {
                                RoamingPayUtils.showToastResource(context, R.string.pay_order_duplicate);
                            }
                            break;
                        default:
                            onPayFailed(errMsg);
                            break;
                    }
                }});

            // 1分钟后的重试检查
            handler.sendMessageDelayed(handler.obtainMessage(1, 1, 0), 60000);
        } else {
            NnwData.getInstance().onCancelPaying();

            buying = false;
            if (DebugHelper.debugBuildCopy) {
                RoamingPayUtils.showShortToast("订单信息错误!");
            } else {
                LogUtils.dumpStackTrace("OrderPayHelper", "Incorrect Order Info.");
            }
        }
    }

    /**
     * Adds the suite's cp name to an error reason, e.g. "Unknown" with cp "x" gives
     * "Unknown;cp=x"; with no suite or an empty name, the reason is returned unchanged.
     */
    private String appendChannel(String error){
        String cp = (suite != null)? suite.cpName : null;
        if(!TextUtils.isEmpty(cp)){
            return error + ";cp=" + cp;
        }
        return error;
    }

    /**
     * After this, createListener sees a null activity and fails the flow instead of starting
     * payment.
     */
    public void releaseActivity(){
        activity = null;
        LogUtils.debug("OrderPayHelper", "releaseActivity()");
    }
}
