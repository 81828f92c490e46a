/*
 * Performs one blocking HTTP call for a numeric request type and turns the outcome into a
 * ResponseData instead of throwing. The guards run in order: debug fake data, the screen-off
 * filter, permission confirmation and network readiness, and each returns an error result early.
 * After that the client comes from HttpRequests.buildClient, a successful body goes to
 * HttpResponseParser, and failures are reported to UsageLog. RequestArgs carries the call's
 * parameters, and its toString masks secret fields for logging.
 */
package com.alnovia.roamingpay.request;

import android.text.TextUtils;

import com.alnovia.roamingpay.R;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.usage.UsageLog;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.MediaUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpDataRequester {
    // Request types listed here are skipped while the screen is off
    private static boolean isScreenOffExempt(int reqType) {
        // Any type not listed returns true and still runs while the screen is off.
        switch (reqType) {
            case 3:
            case 6:
            case 9:
            case 16:
            case 26:
            case 28:
            case 29:
            case 31:
                return false;
            default:
                return true;
        }
    }

    /**
     * Blocks on network I/O, so it is asserted to run off the main thread.
     */
    public static ResponseData request(final RequestArgs args, int request) {
        ResponseData data;
        LogUtils.verbose("HttpDataRequester", "request() " + RequestTypeNames.typeName(request) + "...");
        final String type = RequestTypeNames.typeName(request);
        ThreadUtils.assertNotMainThread();

        // Fake debug data, when present, is returned before any screen, permission or network
        // check.
        data = DebugHelper.resolveFakeData(args, request);
        if (data != null) {
            return data;
        }
        // Types 20 and up count as v2; here the flag only changes the value printed in the
        // permission log line.
        final boolean useV2 = request >= 20;
        if (!RoamingPayUtils.isScreenInteractive() && !isScreenOffExempt(request)) {
            LogUtils.info("HttpDataRequester", "request, isScreenOff skip " + type);
            data = ResponseData.error("isScreenOff");
            return data;
        }
        if (!RoamingPayUtils.isPermissionsConfirmed(FlymeEnvironment.getAppContext())){
            LogUtils.debug("HttpDataRequester", "request " + type + ", isUsePermissionsConfirmed false, type=" + (useV2 ? 1 : 0));
            data = ResponseData.error("Use_Permission_Not_Confirmed");
            return data;
        }
        if (!RoamingPayUtils.isSoftSimNetworkReady()) {
            LogUtils.debug("HttpDataRequester", "request() " + RequestTypeNames.typeName(request) + ", data disconnected...");
            data = ResponseData.error("Network Disconnected");
            return data;
        }

        OkHttpClient client;
        Response response = null;
        // Resolved before the try block so the catch block can report the URL.
        final String url = UrlFactory.getUrl(request);
        // Stays null if buildClient throws, which lets the finally block skip the shutdown.
        client = null;
        try {
            final Request.Builder builder = new Request.Builder();
            // Resets the HttpsURLConnection default socket factory and hostname verifier on every
            // call.
            TrustAllManager.installTrustAllGlobal();
            client = HttpRequests.buildClient(url, builder, args, request);
            response = client.newCall(builder.build()).execute();
            final int statusCode = response.code();
            LogUtils.verbose("HttpDataRequester", "request(" + RequestTypeNames.typeName(request) + ")"
                    + " statusCode= " + statusCode
                    + ", requestArgs= " + args
                    + ", from " + url);
            if (response.isSuccessful()) {
                // Reads the whole body; an empty body is logged but still passed to the parser.
                final String jsonValue = response.body().string();
                if (jsonValue.length() == 0) {
                    LogUtils.info("HttpDataRequester", "request(" + type + ") ===> value jasonText is empty.");
                } else {
                    // Bodies of type 6 are never logged, even in verbose mode.
                    if (LogUtils.verboseEnabled && (request != 6)) {
                        LogUtils.verbose("HttpDataRequester", "request(" + type + ") ===> " + jsonValue);
                    }
                }
                data = HttpResponseParser.parseResponse(jsonValue, request, args);
                return data;
            }
            LogUtils.info("HttpDataRequester", "request(" + type + "), failure, statusCode: " + statusCode);
            UsageLog.logAccessServerFailed(url, statusCode);
            // A non-2xx response returns its status code and a "Failed to load" message; the body
            // is still closed in finally.
            data = ResponseData.of(statusCode, null, "Failed to load " + type);
            return data;
        } catch (final Exception e) {
            // Any exception, from I/O or parsing, gives the generic server_error text, which is
            // returned after the finally block.
            UsageLog.logAccessServerFailed(url, e.getMessage());
            data = ResponseData.error(FlymeEnvironment.getAppContext().getString(R.string.server_error));
        } finally {
            if (response != null) {
                // Closing the body releases the connection the response held.
                MediaUtils.closeQuietly(response.body());
            }
            // Stop the client's dispatcher threads
            try {
                if (client != null) {
                    // execute() runs on the calling thread, so shutting down the dispatcher's
                    // executor only ends idle async threads.
                    client.dispatcher().executorService().shutdown();
                }
            } catch (Exception ex) {
                LogUtils.warn("HttpDataRequester", "request() close exception: " + ex);
            }
        }
        return data;
    }

    /**
     * Mutable parameter bag. String fields default to "" and ints to 0 or -1, so toString can skip
     * any field left unset.
     */
    public static class RequestArgs {
        public Object requester;

        public Object cookie;
        public String accessToken = "";
        public String areaId = "";
        public String apiVersion = "2";
        public String suiteId = "";
        public String buyAmount = "";
        public String payPrice = "";
        public String mzOrderId = "";
        public String paySign = "";
        public String uuid = "";
        public String rsaPublic = "";
        public String activateStatus = "";
        public String remark = "";
        public String pushId = "";
        public String daysCustomized = "";

        public int cpId = 0;
        public int payType = 0;
        public int nnwVersion = -1;
        public int rsaType = -1;
        public boolean forceRefresh = false;
        public String errorInfo = "";
        public String errorLog = "";
        public String errorLogDetail = "";
        public String eid = "";
        public String iccid = "";

        public int suiteSubType = 0;
        public String esimId = "";

        public String extras = "";

        public Map<String, Object> responseExtras = new HashMap<String, Object>();

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("HttpRequestArgs[");
            if (requester != null) {
                sb.append("requester: ").append(requester.getClass().getName());
            }

            if (cookie != null) {
                sb.append(", cookie: ").append(cookie.getClass().getName());
            }

            if (!TextUtils.isEmpty(accessToken)) {
                sb.append(", accessToken: ").append(("***"));
            }

            if (!TextUtils.isEmpty(areaId)) {
                sb.append(", areaId: ").append(areaId);
            }

            if (nnwVersion != -1) {
                sb.append(", nnwVersion: ").append(nnwVersion);
            }

            if (rsaType != -1) {
                sb.append(", rsaType: ").append(rsaType);
            }

            if (!TextUtils.isEmpty(suiteId)) {
                sb.append(", suiteId: ").append(suiteId);
            }

            if (cpId != 0) {
                sb.append(", cpId: ").append(cpId);
            }

            if (!TextUtils.isEmpty(buyAmount)) {
                sb.append(", buyAmount: ").append(buyAmount);
            }

            if (!TextUtils.isEmpty(daysCustomized)) {
                sb.append(", daysCustomized: ").append(daysCustomized);
            }

            if (!TextUtils.isEmpty(payPrice)) {
                sb.append(", payPrice: ").append(payPrice);
            }

            if (!TextUtils.isEmpty(mzOrderId)) {
                sb.append(", mzOrderId: ").append(mzOrderId);
            }

            if (!TextUtils.isEmpty(paySign)) {
                sb.append(", paySign: ").append("***");
            }

            if (!TextUtils.isEmpty(uuid)) {
                sb.append(", uuid: ").append(uuid);
            }

            if (!TextUtils.isEmpty(rsaPublic)) {
                sb.append(", rsaPublic: ").append("***");
            }

            if (!TextUtils.isEmpty(activateStatus)) {
                sb.append(", activateStatus: ").append(activateStatus);
            }

            if (!TextUtils.isEmpty(pushId)) {
                sb.append(", pushId: ").append(pushId);
            }

            if (!TextUtils.isEmpty(errorInfo)) {
                sb.append(", errorInfo: ").append(errorInfo);
            }

            if (!TextUtils.isEmpty(errorLog)) {
                // A non-empty errorLog triggers output, but errorLogDetail is printed under a
                // masked label instead of errorLog itself.
                sb.append(", errorLog***: ").append(errorLogDetail);
            }

            if (!TextUtils.isEmpty(eid)) {
                sb.append(", eid: ").append(eid);
            }

            if (!TextUtils.isEmpty(iccid)) {
                sb.append(", iccid: ").append(iccid);
            }
            if (!TextUtils.isEmpty(esimId))
                sb.append(", esimId=\"").append(esimId).append("\"");

            if (!TextUtils.isEmpty(extras)) {
                sb.append(", extras=").append(extras);
            }

            if (suiteSubType > 0) {
                sb.append(", suiteSubType: ").append(suiteSubType);
            }

            if (!responseExtras.isEmpty()) {
                sb.append(", responseExtras: ").append(responseExtras);
            }

            return sb.append("]").toString();
        }
    }
}
