/*
 * Sends a refund request for one order and updates that order locally on success. requestRefund
 * copies the order id and the suite's isCompact value into a new task and starts loading only when
 * the order is in use; createRequest puts both into the network args. On success the matching
 * order in this source type's manager gets status 7 and is no longer in use, and a success toast
 * shows. On failure a retry dialog receives the order id and error text.
 */
package com.alnovia.roamingpay.area;

import com.alnovia.roamingpay.request.HttpDataRequester;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.backgroundtask.TaskRequest;
import com.alnovia.roamingpay.ui.RefundHelper;

public class RequestRefund extends ContentLoader {

    private String orderId;
    private String subscriptionId;

    public RequestRefund(int sourceType) {
        this.sourceType = sourceType;
        // Source type 1 uses request id 36, and every other type uses 13.
        this.mRequestId = sourceType == 1 ? 36
                : 13;
    }

    public static void requestRefund(Order order) {
        final RequestRefund task = new RequestRefund(order.getSourceType());
        task.orderId = order.orderId;
        // With no suite the subscription id sent is an empty string.
        task.subscriptionId = order.suite == null ? "" : String.valueOf(order
                .suite.isCompact);
        if (order.inUse) {
            // Loads with no listener, since the result is applied in parseResponse rather than
            // through notifyListener.
            task.load(null);
        }
    }

    @Override
    protected TaskRequest createRequest() {
        NetworkRequest request = (NetworkRequest) super.createRequest();
        final HttpDataRequester.RequestArgs arg = new HttpDataRequester.RequestArgs();
        arg.mzOrderId = orderId;
        arg.suiteId = subscriptionId;
        request.networkArgs = arg;
        return request;
    }

    @Override
    protected void parseResponse(ResponseData response) {
        final HistoryOrderManager manager = HistoryOrderManager.getManagerForType(sourceType);
        // If the order is no longer in the manager, nothing changes and no toast appears.
        final Order order = manager.findOrderById(orderId);
        if (order != null) {
            order.inUse = false;
            order.setStatusInServer(7);
            order.changeStatus(7);
            RefundHelper.getInstance().showSuccessToast();
        }
    }

    @Override
    protected void notifyListener(ContentListener listener) {

    }

    @Override
    protected void onLoadFailure(ResponseData response) {
        super.onLoadFailure(response);
        String msg = response == null ? null : response.errMsg;
        RefundHelper.getInstance().showRetryDialog(orderId, msg, sourceType);
    }

    @Override
    public String getTag() {
        return "RequestRefund";
    }

}
