/*
 * Holds the credentials and network settings of one soft SIM profile tied to an order, and fills
 * them from SimInfoCache or from the server. loadFromServer tries the cache unless forceRefresh is
 * set. A server load first obtains an encryption key from SecurityKeyProvider, and only the key
 * callback continues into the base request. That request carries the key, account token and order
 * id. onTaskResult delivers every result and then releases the key. parseResponse merges a
 * returned profile and saves it on the matching order; failures are logged with order details and
 * recorded as usage failure causes.
 */
package com.alnovia.roamingpay.area;

import android.text.TextUtils;

import com.alnovia.roamingpay.backgroundtask.TaskRequest;
import com.alnovia.roamingpay.error.UseErrorLog;
import com.alnovia.roamingpay.account.FlymeAccountHelper;
import com.alnovia.roamingpay.request.HttpDataRequester.RequestArgs;
import com.alnovia.roamingpay.request.NetworkRequest;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.softsim.SecurityKeyProvider;
import com.alnovia.roamingpay.softsim.SecurityKeyProvider.EncryptKey;
import com.alnovia.roamingpay.softsim.SecurityKeyProvider.KeyRequester;
import com.alnovia.roamingpay.softsim.SimInfoCache;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.ui.widget.ProgressBarBtn;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.MediaUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SimInfo extends ContentLoader {

    public String imsi = "";

    public String iccid = "";

    public String ki = "";

    public String opc = "";

    public String apn = "";

    public String spn = "";

    public String acc = "";
    
    public String msisdn = ""; 

    /**
     * -1 means unknown; updateRat only raises it, and parseResponse sets 3 when it is still
     * unknown.
     */
    public int rat = -1;

    public String rplmn = "";

    public String hplmn = "";

    public List<String> ehplmnList = new ArrayList<String>();

    public List<String> oplmnList = new ArrayList<String>();

    public List<String> fplmnList = new ArrayList<String>();

    public int securityMode = 2;

    public long purchaseTime = -1;
    
    public long expirationTime = -1;
    
    public String mzOrderId;
    
    public String suiteId;
    
    public int cpId;
    
    public int simType;
    
    public boolean active;
    
    /**
     * When true, loadFromServer skips the cache, and the request asks the server to refresh too.
     */
    public boolean forceRefresh;

    /**
     * Returns 1 only for the exact lower-case "usim"; anything else, including null or "USIM",
     * gives 0.
     */
    public static int parseSimType(String simType) {
        return "usim".equals(simType) ? 1 : 0;
    }


    public SimInfo() {
        this(0);
    }

    /**
     * Source type 1 selects request id 31 and any other value 9; the source type also picks the
     * order history manager used later.
     */
    public SimInfo(int payType) {
        this.sourceType = payType;
        if (sourceType == 1) {
            mRequestId = 31;
        } else {
            mRequestId = 9;
        }
    }

    /**
     * Scalar fields and mRequestId are always overwritten, even with the other object's defaults.
     * String identifiers are taken only when non-empty, and the PLMN fields and order id only when
     * non-null, so a partial profile does not erase known values. The lists are taken by
     * reference, not copied. A null argument leaves this object unchanged.
     */
    public void copyFrom(SimInfo others) {
        if (others == null) {
            return;
        }
        mRequestId = others.mRequestId;
        suiteId = others.suiteId;
        cpId = others.cpId; 
        securityMode = others.securityMode;
        purchaseTime = others.purchaseTime;
        expirationTime = others.expirationTime;
        simType = others.simType;
        rat = others.rat;
        active = others.active;
        if (!TextUtils.isEmpty(others.imsi)) {
            this.imsi = others.imsi;
        }
        if (!TextUtils.isEmpty(others.ki)) {
            this.ki = others.ki;
        }
        if (!TextUtils.isEmpty(others.opc)) {
            this.opc = others.opc;
        }
        if (!TextUtils.isEmpty(others.apn)) {
            this.apn = others.apn;
        }
        if (!TextUtils.isEmpty(others.iccid)) {
            this.iccid = others.iccid;
        }
        if (!TextUtils.isEmpty(others.spn)) {
            this.spn = others.spn;
        }
        if (!TextUtils.isEmpty(others.acc)) {
            this.acc = others.acc;
        }
        if (!TextUtils.isEmpty(others.msisdn)) {
            this.msisdn = others.msisdn;
        }
        if (others.hplmn != null) {
            this.hplmn = others.hplmn;
        }
        if (others.rplmn != null) {
            this.rplmn = others.rplmn;
        } 
        if (others.oplmnList != null) {
            this.oplmnList = others.oplmnList;
        }
        if (others.ehplmnList != null) {
            this.ehplmnList = others.ehplmnList;
        }
        if (others.fplmnList != null) {
            this.fplmnList = others.fplmnList;
        }    
        if (others.mzOrderId != null) {
            this.mzOrderId = others.mzOrderId;
        }
    }

    /**
     * Keeps the highest value seen: with rat 2, "1" leaves it and "4" raises it to 4. The input
     * must be a decimal integer string, or Integer.valueOf throws NumberFormatException.
     */
    public void updateRat(String rat) {
        int intVal = Integer.valueOf(rat);
        if (this.rat < intVal) {
            this.rat = intVal;
        }
    }

    public void setHplmn(String hplmn) {
        this.hplmn = hplmn;
    }

    public void setRplmn(String rplmn) {
        this.rplmn = rplmn;
    }

    public void addOplmn(String oplmn) {
        addUnique(oplmnList, oplmn);
    }

    public void addFplmn(String fplmn) {
        addUnique(fplmnList, fplmn);
    }

    /**
     * Does nothing if the list is null or already holds the element.
     */
    private void addUnique(List<String> list, String element) {
        if (list != null) {
            if (!list.contains(element)) {
                list.add(element);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Profiles match only by a non-empty IMSI; a profile with no IMSI equals nothing, itself
        // included.
        if (o instanceof SimInfo && !TextUtils.isEmpty(imsi)) {
            return imsi.equals(((SimInfo) o).imsi);
        }
        return false;
    }

    @Override
    public String toString() {
        // With full logging on, ki and OPC show only as "***" or empty; with it off, only ICCID
        // and IMSI are printed.
        if (!LogUtils.logEnabled) {
            return "SimInfo [ iccid:" + iccid + ", imsi=" + imsi + " ]";
        }
        return "SimInfo [imsi=" + imsi + ", iccid=" + iccid + ", ki=" + (TextUtils.isEmpty(ki) ? "" : "***")
                + ", opc=" + (TextUtils.isEmpty(opc) ? "" : "***") + ", apn=" + apn + ", spn=" + spn
                + ", acc=" + acc + ", msisdn=" + msisdn + ", simType=" + simType + ", rat=" + rat
                + ", rplmn=" + rplmn + ", hplmn=" + hplmn + ", ehplmnList="
                + ehplmnList + ", oplmnList=" + oplmnList + ", fplmnList="
                + fplmnList + ", securityMode=" + securityMode + ", cpId="
                + cpId + ", mzOrderId=" + mzOrderId + ", suiteId=" + suiteId
                + ", purchaseTime=" + purchaseTime + ", expirationTime=" + expirationTime;
    }

    /**
     * Stores the order id first, because the cache lookup, the request arguments and the tag all
     * read it. A cache hit delivers at once. Otherwise, unless the progress-button debug flag
     * returns a fixed error result, load(l) starts the key-then-request chain.
     */
    public void loadFromServer(String mzOrderId, ContentListener l) {
        LogUtils.debug(getTag(), "loadFromServer for " + this);
        this.mzOrderId = mzOrderId;
        if (forceRefresh || !loadFromCache(this.mzOrderId, l)) {
            if (ProgressBarBtn.debugEnabled) {
                onTaskResult(ResponseData.error("Debug_Test_Ignore"));
                return;
            }
            load(l);
        }
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(ki) || TextUtils.isEmpty(opc)
                || TextUtils.isEmpty(imsi) || TextUtils.isEmpty(iccid)
                || TextUtils.isEmpty(apn);
    }

    /**
     * Before the lookup, the order id passes through Order.maybeMapOrderId, which depends on
     * isFromCache. On a hit, the listener is registered and the cached profile goes through
     * onTaskResult as a success, the same path a server reply takes.
     */
    private boolean loadFromCache(String mzOrderId, ContentListener listener) {
        SimInfo cached = SimInfoCache.getInstance().getSimInfo(Order.maybeMapOrderId(isFromCache(), mzOrderId));
        if (cached != null) {
            addListener(listener);
            onTaskResult(ResponseData.success(cached));
        }
        return cached != null;
    }

    /**
     * Created once and reused. A received key is stored and the real request is then sent; a
     * failure becomes an error result, which also releases the key. getType asks for key type 1
     * when the soft SIM type is 3, else 0, and the requested duration is 120000 ms, two minutes.
     */
    private KeyRequester getKeyCallback() {
        if (keyCallback == null) {
            keyCallback = new KeyRequester() {
                @Override
                public void onKeyReceived(EncryptKey key) {
                    keyInfo = key;
                    refreshKeys();
                }

                @Override
                public int getType() {
                    return SoftSimUtils.getSoftSimType() == 3 ? 1 : 0;
                }

                @Override
                public void onKeyFailed() {
                    onTaskResult(ResponseData.error("No Key Provider."));
                }

                @Override
                public int getDuration() {
                    return 120 * 1000;
                }

            };
        }
        return keyCallback;
    }

    private EncryptKey keyInfo;

    private KeyRequester keyCallback;

    /**
     * Requests a key first; the base sendRequest runs only from refreshKeys once the key arrives.
     */
    @Override
    protected void sendRequest() {
        SecurityKeyProvider.getInstance().requestEncryptKey(getKeyCallback());
    }

    protected void refreshKeys() {
        super.sendRequest();
    }

    /**
     * Without a key, the public key is empty and its type is 0. The uuid is the hash of a random
     * UUID as a decimal string, so it can be negative. The base request must be a NetworkRequest
     * for the cast to succeed.
     */
    @Override
    protected TaskRequest createRequest() {
        RequestArgs args = new RequestArgs();
        args.payType = sourceType;
        args.accessToken = FlymeAccountHelper.getToken();
        args.mzOrderId = mzOrderId;
        args.uuid = String.valueOf(UUID.randomUUID().hashCode());
        args.requester = this;
        args.rsaPublic = keyInfo == null ? "" : keyInfo.key;
        args.rsaType = keyInfo == null ? 0 : keyInfo.type;
        args.forceRefresh = forceRefresh;
        NetworkRequest request = (NetworkRequest) super.createRequest();
        request.networkArgs = args;
        return request;
    }

    @Override
    protected void notifyListeners() {
        for (ContentListener l : listeners) {
            notifyListener(l);
        }
    }

    @Override
    protected void notifyListener(ContentListener l) {
        if (l != null) {
            l.onSimItem(this);
        }
    }

    /**
     * Every result, success or failure, releases the key after delivery; a subclass can change
     * delivery by overriding deliverResult and still keep that release.
     */
    @Override
    public void onTaskResult(ResponseData result) {
        deliverResult(result);
        SecurityKeyProvider.getInstance().stopUsingEncryptKey();
    }

    protected void deliverResult(ResponseData result) {
        super.onTaskResult(result);
    }

    /**
     * A response without an object is logged as an empty result with order details. A SimInfo with
     * an IMSI is merged through copyFrom, and RAT defaults to 3 when unknown. The matching order
     * in this source type's history then saves the profile, and if that order is activating, any
     * earlier failure cause is cleared. Other objects, and profiles without an IMSI, are ignored.
     */
    @Override
    protected void parseResponse(ResponseData response) {
        if (response == null) {
            return;
        }
        if (response.obj == null) {
            String resultError = "order=" + mzOrderId + ";rsp="
                    + (response == null ? "" : (response.responseCode + "- " + response.errMsg));
            UseErrorLog.addError(23, appendOrderInfo("IsEmpty"), resultError);
            LogUtils.info(getTag(), "parseResponseData, no SIMInfo!!!!!");
            return;
        }
        if (response.obj instanceof SimInfo) {
            SimInfo info = (SimInfo) response.obj;
            if (!TextUtils.isEmpty(info.imsi)) {
                copyFrom(info);
                if (rat == -1) {
                    rat = 3; // default RAT type
                }
                Order order = HistoryOrderManager.getManagerForType(sourceType).findOrderById(
                        mzOrderId);
                if (order != null) {
                    order.saveSimInfo();
                    if (order.isActivating()) {
                        UsageLog.setFailureCause(null);
                    }
                }
            }
        }
    }

    /**
     * The error is reported whenever isFromCache() is false, and otherwise only when the order was
     * bought more than 120000 ms ago. An order bought 3 minutes ago gives 180000 > 120000, so it
     * is reported. An activating order gets a failure cause that tells a server error apart from a
     * soft SIM network that is not ready.
     */
    @Override
    protected void onLoadFailure(ResponseData response) {
        super.onLoadFailure(response);
        Order order = HistoryOrderManager.getManagerForType(sourceType).findOrderById(
                mzOrderId);
        // also report when the order was paid more than 2 minutes ago
        boolean uploadError = !isFromCache();
        uploadError |= order != null && 
                (System.currentTimeMillis() - order.purchaseTime) > 120000L;
        if (uploadError) {
            String resultError = "order=" + mzOrderId + ";rsp="
                    + (response == null ? "" : (response.responseCode + "- " + response.errMsg));
            UseErrorLog.addError(23, appendOrderInfo("ErrorFromServer"),
                    resultError);
        }
        if (order != null && order.isActivating()) {
            if (RoamingPayUtils.isSoftSimNetworkReady()) {
                UsageLog.setFailureCause("imsi_missed_server_error");
            } else {
                UsageLog.setFailureCause("imsi_missed_no_network");
            }
        }
    }

    @Override
    public String getTag() {
        return "SimInfo-" + sourceType + "@" + mzOrderId;
    }

    /**
     * Appends to the given label the suite name when known, and, for a positive purchaseTime, the
     * pay time and whole minutes since payment. The isFromCache flag is always added last. For
     * "IsEmpty" and an order paid 150 seconds ago, the result contains
     * ";minutesFromPay=2;isHome=".
     */
    private String appendOrderInfo(String orderId) {
        Order order = HistoryOrderManager.getManagerForType(sourceType).findOrderById(
                mzOrderId);
        if (order != null) {
            String suiteName = order.getSuiteName();
            if (!TextUtils.isEmpty(suiteName)) {
                orderId += (";cp=" + suiteName);
            }
            if (order.purchaseTime > 0) {
                orderId += (";payTime=" + MediaUtils.formatTime(order.purchaseTime));
                orderId += (";minutesFromPay=" + ((System.currentTimeMillis() - order.purchaseTime) / 60000));
            }
        }
        return orderId + ";isHome=" + isFromCache();
    }
}
