/*
 * Shows refund dialogs from a process-wide singleton. showRefundDialog opens a terms dialog whose
 * WebView loads either the order's tag URL or a bundled asset page. It enables the request-refund
 * button only once that page has finished loading and a 1200 ms delay has passed, and the button
 * then calls RequestRefund. When the soft-SIM network is not ready it shows showRetryDialog
 * instead, whose retry button looks the order up again and calls showRefundDialog. mPageLoaded,
 * mLoadedUrl and mDialog are shared by all calls, so only the latest terms dialog is tracked.
 */
package com.alnovia.roamingpay.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alnovia.auth.HomeDataUtils;
import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.RequestRefund;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.meizu.common.widget.CompleteToast;

import flyme.support.v7.app.AlertDialog;

public class RefundHelper {
    private static final RefundHelper sInstance = new RefundHelper();

    /**
     * Set only by onPageFinished for the URL held in mLoadedUrl, and read by the delayed handler
     * message.
     */
    private boolean mPageLoaded;
    /**
     * The URL whose completion counts as loaded: the tag URL at first, replaced by the asset URL
     * when a load of the tag fails.
     */
    private String  mLoadedUrl;

    private AlertDialog mDialog;

    public static RefundHelper getInstance() {
        return sInstance;
    }

    public void showRefundDialog(Context context, final Order order) {
        if (!RoamingPayUtils.isSoftSimNetworkReady()) {
            showRetryDialog(order.orderId, null, order.getSourceType());
            return;
        }
        View view = View.inflate(context, R.layout.order_refund_terms, null);
        final View loadingView = view.findViewById(R.id.rp_loading_view);
        // Dismisses an earlier terms dialog so the singleton never tracks two at once.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        // A finishing Activity cannot host the dialog, so the app context is used, which then
        // takes the overlay window-type branch below.
        if (context instanceof Activity && ((Activity)context).isFinishing()) {
            context = FlymeEnvironment.getAppContext();
        }
        mDialog = new AlertDialog.Builder(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert).setView(view)
                .setPositiveButton(R.string.request_refund, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestRefund.requestRefund(order);
                    }
                }).setNegativeButton(R.string.mc_cancel, null)
                .create();
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A dialog without an Activity context needs a system window type:
        // TYPE_APPLICATION_OVERLAY from API 26 (O), TYPE_SYSTEM_ALERT before that.
        if (!(context instanceof Activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The identity check stops a late dismiss of a replaced dialog from clearing the
                // newer one.
                if (mDialog == dialog) {
                    mDialog = null;
                }
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDialog = null;
            }
        });
        mDialog.show();
        // Called after show(), once the buttons exist. The button stays disabled until the terms
        // page is revealed.
        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        final WebView webView = (WebView)view.findViewById(R.id.service_terms_webview);
        webView.setVisibility(View.INVISIBLE);
        // Together with onPageFinished, this reveals the page at whichever comes later, load or
        // 1200 ms. For example, a load finishing at 400 ms waits for this message at 1200 ms. A
        // load finishing at 2000 ms finds no pending message and reveals itself.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mPageLoaded) {
                    loadingView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    if (mDialog != null) {
                        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            }
        };
        // Reset before loading because the flag may still be true from a previous dialog.
        mPageLoaded = false;
        handler.sendEmptyMessageDelayed(1, 1200);
        final String tag = order.tag;
        final String termsUrl = getRefundTermsUrl(order);
        webView.setWebViewClient(new WebViewClient() {
            // Only a failure of the tag URL falls back to the local terms asset. mLoadedUrl is
            // updated first so the asset's onPageFinished is accepted.
            private void retryIfMatching(String url) {
                if (url != null && HomeDataUtils.isSameUrl(url, tag)) {
                    LogUtils.debug("RefundHelper", "reload " + termsUrl);
                    mLoadedUrl = termsUrl;
                    webView.loadUrl(termsUrl);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.debug("RefundHelper", "onPageFinished url :" + url);
                // Ignores finish events for other URLs, such as the failed tag page finishing
                // after the switch to the asset.
                if (HomeDataUtils.isSameUrl(mLoadedUrl, url)) {
                    mPageLoaded = true;
                    if (!handler.hasMessages(1)) {
                        loadingView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        if (mDialog != null) {
                            mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.debug("RefundHelper", "onReceivedError description :" + description +
                        ", url: " + failingUrl);
                retryIfMatching(failingUrl);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                final Uri url = request.getUrl();
                final String urlString = url.getScheme() + "://" + url.getAuthority() + url.getPath();
                LogUtils.debug("RefundHelper",
                        "onReceivedHttpError response :" + errorResponse.getStatusCode() + " " + errorResponse.getReasonPhrase()
                        + " " + urlString);
                retryIfMatching(urlString);
            }
        });
        // The tag URL is used unless it is empty or the literal string "null", in which case the
        // asset is loaded directly.
        mLoadedUrl = (!TextUtils.isEmpty(tag) && !"null".equals(tag)) ? tag : termsUrl;
        LogUtils.debug("RefundHelper", "loadUrl=" + mLoadedUrl);
        webView.loadUrl(mLoadedUrl);
    }

    /**
     * Always built on the app context. The retry looks the order up by id and type at click time
     * instead of keeping the Order. If no order is found, the click does nothing.
     */
    public void showRetryDialog(final String orderId, String message, final int orderType) {
        final Context context = FlymeEnvironment.getAppContext();
        if (TextUtils.isEmpty(message)) {
            // An empty or null message falls back to the generic refund-failure text.
            message = context.getString(R.string.request_refund_failure_msg);
        }
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert)
                .setMessage(message).setPositiveButton(R.string.request_refund_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Order order = HistoryOrderManager.getManagerForType(orderType).findOrderById(orderId);
                        if (order != null) {
                            // If the network is still not ready, showRefundDialog routes straight
                            // back to a new retry dialog.
                            showRefundDialog(context, order);
                        }
                    }
                }).setNegativeButton(R.string.mc_cancel, null)
                .create();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (!(context instanceof Activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
            } else {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        dialog.show();
    }

    public void showSuccessToast() {
        CompleteToast.makeText(FlymeEnvironment.getAppContext(), R.string.request_refund_success_msg,
                Toast.LENGTH_SHORT).show();
    }

    private String getRefundTermsUrl(Order order) {
        // Roaming orders get refund_terms.html and all others get refund_terms_roam.html.
        if (order.isRoaming()) return "file:///android_asset/refund_terms.html";
        return "file:///android_asset/refund_terms_roam.html";
    }

}
