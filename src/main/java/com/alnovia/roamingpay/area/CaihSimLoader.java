/*
 * Adapts SimInfo to one SIM slot. The loader fixes cpId at 5, records the account uid, and builds
 * its network request from that slot and from the order name that HistoryOrderManager keeps for
 * it. Loading goes to refreshKeys rather than a background task, and any task result goes straight
 * to deliverResult.
 */
package com.alnovia.roamingpay.area;

import android.text.TextUtils;
import android.util.SparseArray;

import com.alnovia.roamingpay.account.FlymeAccountHelper;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.HttpDataRequester.RequestArgs;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.backgroundtask.TaskRequest;
import com.alnovia.roamingpay.util.LogUtils;

public class CaihSimLoader extends SimInfo {

    public int simSlot = 2;
    private String deviceId;

    /**
     * slotId is passed to SimInfo. simSlot is a separate value that later becomes suiteSubType and
     * the key for the order name.
     */
    public CaihSimLoader(int slotId, int simSlot) {
        super(slotId);
        cpId = 5;
        deviceId = FlymeAccountHelper.getUid();
        this.simSlot = simSlot;
    }

    public CaihSimLoader() {
        this(1, 2);
    }

    @Override
    public boolean isEmpty() {
        // The loader counts as having data only when both imsi and iccid are non-empty.
        return TextUtils.isEmpty(imsi) || TextUtils.isEmpty(iccid);
    }

    @Override
    protected void sendRequest() {
        refreshKeys();
    }

    @Override
    public void onTaskResult(ResponseData result) {
        deliverResult(result);
    }

    @Override
    protected TaskRequest createRequest() {
        // The cast requires the inherited createRequest to return a NetworkRequest; any other type
        // throws ClassCastException here.
        NetworkRequest req = (NetworkRequest) super.createRequest();
        RequestArgs requestArgs = req.networkArgs;
        requestArgs.cpId = cpId;
        requestArgs.suiteSubType = simSlot;

        // The manager is chosen by sourceType, so the esimId depends on both the source and the
        // slot.
        HistoryOrderManager mgr = HistoryOrderManager.getManagerForType(sourceType);
        String orderName = mgr.getOrderNameOf(simSlot);
        requestArgs.esimId = orderName;

        LogUtils.debug("CaihSimInfo", "getRequestArgs: " + requestArgs);

        return req;
    }

    private static SparseArray<CaihSimLoader> instances = new SparseArray<>();

}
