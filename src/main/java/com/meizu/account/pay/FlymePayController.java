/*
 * Runs one Flyme-order payment through the system pay service and reports the outcome to a
 * PayListener. Its constructor validation and its result-code mapping match ExtPayController: 0
 * for success, the mapped service code for errors, and 100 for exceptions. Only the request Bundle
 * differs. The order string is echoed back as outTradeNo in every report, and onDestroy cuts the
 * controller off from its listener.
 */
package com.meizu.account.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.account.pay.service.IMzSystemPayResponse;
import com.meizu.account.pay.service.IMzSystemPayService;

public class FlymePayController extends BasePayController {

    private String orderInfo;
    private PayListener listener;
    private String selectedCoupon;
    private boolean showCoupon;

    /**
     * Assigning the fields first and validating afterwards still rejects an empty orderInfo or a
     * missing listener with IllegalArgumentException. A null selectedCoupon is accepted and
     * forwarded as-is.
     */
    public FlymePayController(Activity activity, String orderInfo, String selectedCoupon, boolean showCoupon, PayListener listener) {
        super(activity);
        this.orderInfo = orderInfo;
        this.listener = listener;
        this.selectedCoupon = selectedCoupon;
        this.showCoupon = showCoupon;
        if (TextUtils.isEmpty(this.orderInfo) || this.listener == null) {
            throw new IllegalArgumentException("Params cant be null!");
        }
    }

    @Override
    protected void onServiceResult(Bundle result) {
        Log.e("FlymePayController", "service pay success !");
        if (listener != null) {
            listener.onResult(0, orderInfo, null);
        } else {
            Log.e("FlymePayController", "onServiceResult while no listener!");
        }
    }

    @Override
    protected void onServiceError(int errorCode, String errorMessage) {
        Log.e("FlymePayController", "service error : " + errorMessage + " , " + errorCode);
        if (listener != null) {
            // Service codes 1 to 7 pass through unchanged, and anything else becomes 101, so
            // listeners see a bounded set of error codes plus 100 for exceptions.
            listener.onResult(PayErrorMapper.mapErrorCode(errorCode), orderInfo, errorMessage);
        } else {
            Log.e("FlymePayController", "onServiceError while no listener!");
        }
    }

    @Override
    protected void onServiceException() {
        Log.e("FlymePayController", "service exception.");
        if (listener != null) {
            listener.onResult(100, orderInfo, "pay service exception.");
        } else {
            Log.e("FlymePayController", "onServiceException while no listener!");
        }
    }

    @Override
    protected void onStartRequest(IMzSystemPayService service, IMzSystemPayResponse response)
            throws RemoteException {
        // The package name comes from the activity, so a null activity ends the request before the
        // service is contacted.
        if(activity == null) {
            Log.e("FlymePayController", "invoke onStartRequest with null activity");
            return;
        }
        String packageName = activity.getPackageName();

        Bundle payParams = new Bundle();
        // flyme_pay_new together with the flyme_order_info key tells the service which order
        // format the string uses.
        payParams.putString("action", "flyme_pay_new");
        payParams.putString("package", packageName);
        payParams.putString("flyme_order_info", orderInfo);
        payParams.putString("selected_coupon", selectedCoupon);
        payParams.putBoolean("show_coupon", showCoupon);

        service.pay(payParams, response);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this point any onService callback logs instead of reporting, so no report can
        // reach a caller that has gone.
        listener = null;
    }
}
