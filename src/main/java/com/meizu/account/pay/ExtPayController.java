/*
 * Runs one external-order payment through the system pay service and reports the outcome to a
 * single ExtPayListener. onStartRequest packs the constructor inputs into a Bundle for the
 * service's pay call. The three onService callbacks turn the outcome into a result code: 0 on
 * success, the PayErrorMapper code on a service error, and 100 on an exception. Every report
 * passes orderInfo back as the second argument. After onDestroy drops the listener, the callbacks
 * only log.
 */
package com.meizu.account.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.meizu.account.pay.service.IMzSystemPayResponse;
import com.meizu.account.pay.service.IMzSystemPayService;

public class ExtPayController extends BasePayController {

    private ExtPayListener listener;
    private String orderInfo;
    private String selectedCoupon;
    private boolean showCoupon;

    /**
     * The fields are set before the check runs. An empty orderInfo or a null listener throws
     * IllegalArgumentException, while selectedCoupon may be null.
     */
    public ExtPayController(Activity activity, String orderInfo, String selectedCoupon, boolean showCoupon, ExtPayListener listener) {
        super(activity);
        this.orderInfo = orderInfo;
        this.selectedCoupon = selectedCoupon;
        this.showCoupon = showCoupon;
        this.listener = listener;
        if (TextUtils.isEmpty(orderInfo) || this.listener == null) {
            throw new IllegalArgumentException("Params cant be null!");
        }
    }

    @Override
    protected void onServiceResult(Bundle result) {
        Log.e("ExtPayController", "service pay success !");
        if (listener != null) {
            listener.onResult(0, orderInfo, null);
        } else {
            Log.e("ExtPayController", "onServiceResult while no listener!");
        }
    }

    @Override
    protected void onServiceError(int errorCode, String errorMessage) {
        Log.e("ExtPayController", "service error : " + errorMessage + " , " + errorCode);
        // For example, service code 3 reaches the listener as 3, while 0 or 9 arrives as 101.
        if (listener != null) {
            listener.onResult(PayErrorMapper.mapErrorCode(errorCode), orderInfo, errorMessage);
        } else {
            Log.e("ExtPayController", "onServiceError while no listener!");
        }
    }

    @Override
    protected void onServiceException() {
        Log.e("ExtPayController", "service exception.");
        if (listener != null) {
            listener.onResult(100, orderInfo, "pay service exception.");
        } else {
            Log.e("ExtPayController", "onServiceException while no listener!");
        }
    }

    @Override
    protected void onStartRequest(IMzSystemPayService service, IMzSystemPayResponse response)
            throws RemoteException {
        // Without an activity there is no package name to send, so no pay request is made and no
        // callback is triggered from here.
        if(activity == null) {
            Log.e("ExtPayController", "invoke onStartRequest with null activity");
            return;
        }
        String packageName = activity.getPackageName();

        Bundle payParams = new Bundle();
        payParams.putString("package", packageName);
        // The action value selects the external-order flow and pairs with the ext_order_info key,
        // whereas FlymePayController sends flyme_pay_new with flyme_order_info.
        payParams.putString("action", "ext_pay");
        payParams.putString("ext_order_info", orderInfo);
        payParams.putString("selected_coupon", selectedCoupon);
        payParams.putBoolean("show_coupon", showCoupon);

        service.pay(payParams, response);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With the listener cleared, any later onService callback takes its logging branch instead
        // of reporting.
        listener = null;
    }
}
