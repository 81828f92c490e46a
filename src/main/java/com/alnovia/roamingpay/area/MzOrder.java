/*
 * Submits a purchase order to the server and holds the order id and info that come back. submit
 * builds request args from the suite, amount and price and keeps them in a field before calling
 * load. createRequest later attaches those args, so submit must run first. On success
 * parseResponse copies the id and orderInfo from the response; on failure message holds the
 * server's error text, and listeners are called through onMzOrder.
 */
package com.alnovia.roamingpay.area;

import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeAccountHelper;
import com.alnovia.roamingpay.request.HttpDataRequester;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.backgroundtask.TaskRequest;

public class MzOrder extends ContentLoader {

    public String id;
    public String orderInfo = "";
    public String message = "";
    private HttpDataRequester.RequestArgs request;

    public MzOrder(int sourceType) {
        // Source type 1 uses request id 24, and every other type uses 8.
        this.mRequestId = sourceType == 1 ? 24
                : 8;
        this.sourceType = sourceType;
    }

    @Override
    public String toString() {
        return "MzOrder [id=" + id + ", orderInfo=" + orderInfo + "]";
    }

    @Override
    public String getTag() {
        return "MzOrder@" + id;
    }

    //提交订单
    public void submit(Suite suite, String extras, int amount, float price, ContentListener listener) {
        final HttpDataRequester.RequestArgs arg = new HttpDataRequester.RequestArgs();
        arg.suiteId = String.valueOf(suite.getId());
        arg.buyAmount = String.valueOf(amount);
        arg.payPrice = String.valueOf(price);
        arg.accessToken = FlymeAccountHelper.getToken();
        arg.apiVersion = "2";
        arg.extras = extras;
        // From cache the flag is "1". Otherwise it is "true" when the amount differs from the
        // suite default, for example buying 10 of a suite whose amount is 7.
        if (isFromCache()) {
            arg.daysCustomized = "1";
        } else {
            arg.daysCustomized = (amount != suite.getAmount()) ? "true" : "false";
        }
        arg.payType = sourceType;
        this.request = arg;
        load(listener);
    }

    @Override
    protected TaskRequest createRequest() {
        NetworkRequest request = (NetworkRequest) super.createRequest();
        request.networkArgs = this.request;
        return request;
    }

    @Override
    protected void notifyListeners() {
        for (ContentListener listener : listeners) {
            notifyListener(listener);
        }
    }

    @Override
    protected void parseResponse(ResponseData response) {
        if (response != null && (response.obj instanceof MzOrder)) {
            // Clears any message from an earlier failure, since message is only set on failure.
            message = null;
            copyFrom((MzOrder) response.obj);
        }
    }

    @Override
    protected void onLoadFailure(ResponseData response) {
        super.onLoadFailure(response);
        // Cleared first, so an empty error text leaves message null rather than stale.
        message = null;
        if (response != null && !TextUtils.isEmpty(response.errMsg)) {
            message = response.errMsg;
        }
    }

    public void copyFrom(MzOrder other) {
        this.id = other.id;
        this.orderInfo = other.orderInfo;
    }

    @Override
    public boolean isEmpty() {
        // Stays empty until a response with non-empty orderInfo has been copied in.
        return TextUtils.isEmpty(orderInfo);
    }

    @Override
    protected void notifyListener(ContentListener listener) {
        if (listener != null) {
            listener.onMzOrder(this);
        }
    }

}
