/*
 * Turns a VIEW link into an in-app action. process tries the root link first, then the purchase
 * links, and otherwise hands the link host to a background service as a start action.
 * dispatchStartAction reads back the start_action and orderId extras that process writes. Only
 * activate and deactivate do real work, through the order history and the order manager. The Uri
 * is fixed at construction and is shared by the instance handlers.
 */
package com.alnovia.roamingpay.userintent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alnovia.roamingpay.area.ContinentsList;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.softsim.SoftSimAppService;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.NotificationMgr;
import com.alnovia.roamingpay.util.OrderManager;
import com.alnovia.roamingpay.util.RoamingPayUtils;

public class UriIntentHandler {
    private Uri uri;

    public UriIntentHandler(Uri uri) {
        this.uri = uri;
    }

    public boolean process(Context context) {
        LogUtils.debug("UserIntent", "process() uri: " + uri);

        // The root handler must run first. Both handlers match the same authority, and the
        // purchase handler has no /root branch, so a /root link would otherwise fall through to
        // the service below.
        if (handleRootLink(context)) {
            return true;
        }
        if (handleFlymeLink(context)) {
            return true;
        }

        // This is reached for any other authority, for unknown paths under the matched authority,
        // and for /root links with an unrecognised query. For example, a host of activate with
        // orderId=42 becomes start_action activate and orderId 42. orderId is null when the query
        // lacks it.
        if (uri != null) {
            String orderId = uri.getQueryParameter("orderId");
            // 启动后台服务，由它按 host 执行对应动作
            Intent i = new Intent();
            i.setClassName("com.alnovia.roamingpay", SoftSimAppService.class.getName());
            i.putExtra("orderId", orderId);
            i.putExtra("no_delay", true);
            i.putExtra("start_action", uri.getHost());
            context.startService(i);
        }

        // Returns false even after starting the service, so the caller takes its no-animation
        // path.
        return false;
    }

    /**
     * 处理 authority 为 "flyme" 的 /buy、/homebuy、/promo 链接。可能包含地区信息。
     */
    private boolean handleFlymeLink(Context context) {
        boolean result = false;
        // Each known path opens the suites screen with its own extras. Query parameters that are
        // absent are put as null.
        if (uri != null && "flyme".equals(uri.getAuthority())) {
            String path = uri.getPath();
            Intent intent = null;
            if ("/buy".equals(path)) {
                result = true;
                // roaming_type is 0 here and 1 for /homebuy, which is what separates the two
                // purchase intents.
                intent = RootActivity.buildSuitesIntent().putExtra("roaming_type", 0)
                        .putExtra("region_id", uri.getQueryParameter("region_id"))
                        .putExtra("region", uri.getQueryParameter("region"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if ("/homebuy".equals(path)) {
                result = true;
                intent = RootActivity.buildSuitesIntent().putExtra("roaming_type", 1)
                        .putExtra("productId", uri.getQueryParameter("productId"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else if ("/promo".equals(path)) {
                result = true;
                intent = RootActivity.buildSuitesIntent().putExtra("view_promo", true)
                        .putExtra("lunch_data", uri.getQueryParameter("lunch_data"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // intent stays null for any other path. That leaves result false, so process goes on
            // to start the service.
            if(intent != null){
                RoamingPayUtils.startActivitySafely(context, intent);
            }
        }
        return result;
    }

    /**
     * 处理后台服务启动。
     */
    public static boolean dispatchStartAction(Intent intent) {
        String startAction = intent.getStringExtra("start_action");
        // Only activate and deactivate do work. The other recognised actions are reported as
        // handled without doing anything, and an unknown or missing action returns false.
        if ("activate".equals(startAction)) {
            String orderId = intent.getStringExtra("orderId");
            activateOrder(orderId);
            return true;
        }
        if ("deactivate".equals(startAction)) {
            String orderId = intent.getStringExtra("orderId");
            deactivateOrder(orderId);
            return true;
        }
        if ("checkcapability".equals(startAction)) {
            return true;
        }
        if ("createorder".equals(startAction)) {
            return true;
        }
        if ("purchased".equals(startAction)) {
            return true;
        }
        if ("downloadimsi".equals(startAction)) {
            return true;
        }
        if ("unavailableorder".equals(startAction)) {
            return true;
        }
        return false;
    }

    /**
     * 启动订单。
     */
    private static void activateOrder(String orderId) {
        // Status notifications are cancelled before the lookup, so they are cleared even when no
        // order matches. deactivateOrder does not do this.
        NotificationMgr.getInstance().cancelStatusNotifications();
        Order order = HistoryOrderManager.getMain().findOrderById(orderId);
        if (order != null) {
            // The continent list is loaded, or reused if already present, before the order manager
            // runs.
            ContinentsList.getInstance().getOrLoad(null);
            OrderManager mgr = OrderManager.getInstance(order);
            mgr.activate(order);
        } else {
            LogUtils.debug("UserIntent", "activate() skip... no order#" + orderId);
        }
    }

    /**
     * 停用订单。
     */
    private static void deactivateOrder(String orderId) {
        Order order = HistoryOrderManager.getMain().findOrderById(orderId);
        if (order != null) {
            ContinentsList.getInstance().getOrLoad(null);
            OrderManager mgr = OrderManager.getInstance(order);
            mgr.deactivate(order);
        } else {
            LogUtils.debug("UserIntent", "deactivate() skip... no order#" + orderId);
        }
    }

    /**
     * 路径为 "/root" 时，无参数打开 RoamingPay Root，参数为 "store" 时打开商店页
     */
    private boolean handleRootLink(Context context) {
        boolean result = false;
        if (uri != null && "flyme".equals(uri.getAuthority())) {
            String path = uri.getPath();
            if (path.equals("/root")) {
                // The raw query must equal store exactly. ?store matches, while ?page=store or
                // ?Store leave result false, so the link falls through to the later handlers and
                // then to the service.
                String query = uri.getEncodedQuery();
                if(TextUtils.isEmpty(query)) {
                    RoamingPayUtils.startActivitySafely(context,new Intent(context, RootActivity.class));
                    result = true;
                } else if(query.equals("store")) {
                    RoamingPayUtils.startActivitySafely(context, RootActivity.buildSuitesIntent());
                    result = true;
                }
            }
        }
        return result;
    }

}
