/*
 * Turns the server's JSON responses into typed objects stored on a ResponseData. parseResponse
 * first reads the envelope (code, message, value, redirect) in parseBaseData, then dispatches on
 * the numeric request id to one parser. That parser reads the value text and either assigns
 * respData.obj, puts entries into respData.extras, or switches the success flag. Nested values
 * arrive as JSON text and are parsed again: order details embed a suite, and the SIM parsers all
 * pass through parseSimImsiResource and parseSimPlmns. Suite parsing reads the ContinentsList
 * singleton and SIM parsing may read HistoryOrderManager, so what those hold at parse time shapes
 * the result.
 */
package com.alnovia.roamingpay.request;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.alnovia.auth.HomeDataUtils;
import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.area.Continent;
import com.alnovia.roamingpay.area.ContinentsList;
import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.MzOrder;
import com.alnovia.roamingpay.area.NnwData;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.RemainingData;
import com.alnovia.roamingpay.area.RoamingArea;
import com.alnovia.roamingpay.area.SimInfo;
import com.alnovia.roamingpay.area.Suite;
import com.alnovia.roamingpay.softsim.CryptoUtil;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method is static and works only on the ResponseData and
 * arguments passed in, apart from the singletons read by parseSuite and parseSimInfo.
 */
public class HttpResponseParser {
    /**
     * Does nothing, so for request ids 13 and 36 the caller gets only the envelope fields, and obj
     * is not assigned by the parser.
     */
    private static void ignoreResponse(ResponseData respData, HttpDataRequester.RequestArgs args) {
    }

    /**
     * Treats both an absent value and the literal text "null" as empty. A JSON null read with
     * getString can come back as that text.
     */
    private static boolean isEmptyValue(String valueJson) {
        if (TextUtils.isEmpty(valueJson) || "null".equals(valueJson)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the parsed order in respData.obj and also returns it, so parseOrderList can collect
     * each order. That caller overwrites obj with the whole list once its loop ends.
     */
    private static Order parseOrderDetailInto(ResponseData respData, String orderJson,
                                              HttpDataRequester.RequestArgs args) {
        respData.obj = parseOrderDetail(orderJson, args);
        return (Order) respData.obj;
    }

    /**
     * Always returns a ResponseData, even for malformed JSON or an unknown id. In those cases only
     * the envelope fields that could be read are set. An id with no case below runs no value
     * parser.
     */
    public static ResponseData parseResponse(String json, int requestId,
                                             HttpDataRequester.RequestArgs args) {
        ResponseData respData = parseBaseData(json);
        // A null args is replaced so the parsers below can read payType, mzOrderId and
        // responseExtras without null checks.
        if (args == null) {
            args = new HttpDataRequester.RequestArgs();
        }
        // When the caller supplied extras, that same map becomes respData.extras, so later puts
        // such as matchingId or status land in the caller's map.
        if (!args.responseExtras.isEmpty()) {
            respData.extras = args.responseExtras;
        }

        String reqDesc = RequestTypeNames.typeName(requestId);
        // A failed envelope is only logged; dispatch still runs, and some parsers
        // (notify-order-over) can later reset success from the value body.
        if (!respData.isSuccess()) {
            LogUtils.info(TAG, "parse(" + reqDesc + ") failure response " + respData.valueJson);
        }
        // dispatch on the request type id
        switch (requestId) {
            // Several ids share a parser: 4 and 30 both yield an Order, 8 and 24 an MzOrder, 9 and
            // 31 a SimInfo, 10 and 27 the activation extras, 14 and 37 NnwData.
            case 3:
                respData.obj = parseHistoryOrders(respData.valueJson, args);
                break;
            case 4:
                respData.obj = parseOrderDetail(respData.valueJson, args);
                break;
            case 6:
                respData.obj = parseContinentsList(respData.valueJson);
                break;
            case 8:
                respData.obj = parseMzOrder(respData.valueJson);
                break;
            case 9:
                respData.obj = parseSimInfo(respData, args);
                break;
            case 10:
                parseResultOfActivateSim(respData, args);
                break;
            case 12:
                parseResultOfNotifyOrderOver(respData, args);
                break;
            case 13:
            case 36:
                ignoreResponse(respData, args);
                break;
            case 14:
            case 37:
                parseNnwData(respData, args);
                break;
            case 15:
                parseNnwCheckUpdate(respData);
                break;
            case 17:
                parseOrderMc(respData);
                break;
            case 24:
                parseMzOrderInfo(respData, args);
                break;
            case 26:
                parseHAuthStatus(respData, args);
                break;
            case 27:
                parseSimActivation(respData, args);
                break;
            case 28:
                parseHRemaining(respData, args);
                break;
            case 29:
                parseOrderList(respData, args);
                break;
            case 30:
                parseOrderDetailInto(respData, respData.valueJson, args);
                break;
            case 31:
                parseSimInfoResponse(respData, args);
                break;

        }
        // Runs after every branch, including ids without a case, so the log always shows the final
        // state.
        LogUtils.debug(TAG, "parse(" + reqDesc + ") return " + respData.describe());
        return respData;
    }

    /**
     * Missing keys fall back to updateStatus -1 and updateTime 0. A parse error only logs and
     * leaves obj unset without marking failure, while an empty value marks failure.
     */
    private static void parseNnwCheckUpdate(ResponseData respData) {
        if (!isEmptyValue(respData.valueJson)) {
            try {
                JSONObject json = new JSONObject(respData.valueJson);
                final int updateStatus = json.has("updateStatus") ? json.getInt("updateStatus") : -1;
                final long updateTime = json.has("updateTime") ? json.getLong("updateTime") : 0;
                respData.obj = NnwData.CheckUpdateResult.of(updateStatus, updateTime);
            } catch (JSONException e) {
                LogUtils.debug(TAG, "parseNNWCheckUpdate() exception: " + e.getMessage());
            }
        } else {
            respData.setFailure();
        }
    }

    /**
     * resourceList, endTime and version are required. useTime, rate and locationIds are required
     * only when at least one resource exists. Any of them missing, or a null reached inside, marks
     * the response failed. An empty value leaves respData unchanged.
     */
    private static void parseNnwData(ResponseData respData, HttpDataRequester.RequestArgs args) {
        if (!isEmptyValue(respData.valueJson)) {
            try {
                JSONObject nnwJson = new JSONObject(respData.valueJson);
                JSONArray resObjArray = nnwJson.getJSONArray("resourceList");
                final long endTime = nnwJson.getLong("endTime");
                ArrayList<SimInfo> simInfoArray = null;
                // Each resource becomes an active SimInfo for the request's payType, and all of
                // them share the top-level endTime as their expiration.
                if (resObjArray != null && resObjArray.length() > 0) {
                    for (int j = 0; j < resObjArray.length(); j++) {
                        JSONObject obj = resObjArray.getJSONObject(j);
                        SimInfo simInfo = new SimInfo(args.payType);
                        parseSimImsiResource(obj, simInfo);
                        simInfo.expirationTime = endTime;
                        simInfo.active = true;
                        if (simInfoArray == null) {
                            simInfoArray = new ArrayList<>();
                        }
                        simInfoArray.add(simInfo);
                    }
                }
                NnwData nnwData = NnwData.newInstance();
                nnwData.version = nnwJson.getInt("version");
                // With no resources the result still carries version, with imsiCount 0 and none of
                // the plan fields below.
                nnwData.imsiCount = simInfoArray == null ? 0 : simInfoArray.size();
                if (simInfoArray != null && !simInfoArray.isEmpty()) {
                    // cpId is taken from the first resource only, even if later resources carry a
                    // different one.
                    nnwData.cpId = simInfoArray.get(0).cpId;
                    nnwData.simInfos = simInfoArray;
                    nnwData.expiration = endTime;
                    // useTime is in minutes and rate in hours; both are widened to long
                    // milliseconds. For example, useTime 30 gives 1,800,000 and rate 2 gives
                    // 7,200,000.
                    nnwData.imsiUseDuration = nnwJson.getInt("useTime") * DateUtils.MINUTE_IN_MILLIS;
                    nnwData.purchaseLimit = nnwJson.getInt("rate") * DateUtils.HOUR_IN_MILLIS;
                    nnwData.supportedAreas = nnwJson.getString("locationIds");
                    if (nnwJson.has("activateElapsedTime")) {
                        nnwData.activateElapsed = nnwJson.getInt("activateElapsedTime");
                    }
                    LogUtils.debug(TAG, "activateElapsedTime " + nnwData.activateElapsed);
                    if (nnwJson.has("appWhiteList")) {
                        JSONArray whiteList = nnwJson.getJSONArray("appWhiteList");
                        LogUtils.debug(TAG, "APP_WHITE_LIST " + whiteList);
                        // Entries are trimmed. The list is assigned only when non-empty, so an
                        // empty array leaves appWhiteList as it was.
                        if (whiteList != null && whiteList.length() > 0) {
                            final ArrayList<String> whiteListArray = new ArrayList<>();
                            for (int i = 0; i < whiteList.length(); i++) {
                                whiteListArray.add(whiteList.getString(i).trim());
                            }
                            nnwData.appWhiteList = whiteListArray;
                        }
                    }
                }
                respData.obj = nnwData;
            } catch (JSONException | NullPointerException e) {
                respData.setFailure();
                LogUtils.debug(TAG, "parseNNWData() exception: " + e.getMessage());
            }
        }
    }

    /**
     * Copies matchingId and confirmCode into extras, each only if present. Nothing is set on obj;
     * an empty value or bad JSON marks failure.
     */
    private static void parseOrderMc(ResponseData respData) {
        if (!isEmptyValue(respData.valueJson)) {
            try {
                JSONObject json = new JSONObject(respData.valueJson);
                if (json.has("matchingId")) {
                    respData.extras.put("matchingId", json.getString("matchingId"));
                }
                if (json.has("confirmCode")) {
                    respData.extras.put("confirmCode", json.getString("confirmCode"));
                }
            } catch (JSONException e) {
                LogUtils.debug(TAG, "parseOrderMC() exception: " + e.getMessage());
                respData.setFailure();
            }
        } else {
            respData.setFailure();
        }
    }

    /**
     * status is required and name optional. When name is absent or empty it becomes "***" for
     * status 2 and "" otherwise.
     */
    private static void parseHAuthStatus(ResponseData respData,
                                          HttpDataRequester.RequestArgs args) {
        UserInfo.QueryStatus status = null;
        try {
            JSONObject obj = new JSONObject(respData.valueJson);
            // The object is created before status is read, so a missing status still returns this
            // partly filled object rather than null. The warning below fires only when the value
            // text itself could not be parsed.
            status = new UserInfo.QueryStatus();
            if (obj.has("name")) {
                status.name = obj.getString("name");
            }
            status.status = obj.getInt("status");
            if (TextUtils.isEmpty(status.name)) {
                status.name = (2 == status.status) ? "***" : "";
            }
        } catch (Exception e) {
            LogUtils.warn(TAG, "Exception in parseHAuthStatus(), " + e.getMessage());
        }
        if (status == null) {
            LogUtils.warn(TAG, "parseHAuthStatus() Invalid JSON: " + respData.valueJson);
        }
        respData.obj = status;
    }

    private static void parseSimInfoResponse(ResponseData respData,
                                             HttpDataRequester.RequestArgs args) {
        respData.obj = parseSimInfo(respData, args);
    }

    /**
     * Byte counts are turned into units of 1024 only when positive, so the -1 "not reported"
     * sentinel and 0 pass through unchanged. For example, 2048 becomes 2 and -1 stays -1.
     */
    private static void parseHRemaining(ResponseData respData,
                                         HttpDataRequester.RequestArgs args) {
        RemainingData data = null;
        try {
            JSONObject root = new JSONObject(respData.valueJson);
            data = new RemainingData();
            // total, iotMonth and iotDay start at -1 and keep that value when the response lacks
            // the matching key; balanceLastMonth is required.
            long total = -1, iotMonth = -1, iotDay = -1;
            long balanceLastMonth = root.getLong("balanceLastMonth"),
                    lastMonth = (balanceLastMonth > 0) ? (balanceLastMonth / 1024) : balanceLastMonth;
            if (root.has("balanceTotalMap")) {
                JSONObject balanceTotalMap = root.getJSONObject("balanceTotalMap");
                // balanceTotal1 fills total here and is also seen by the key loop below, where its
                // id "1" is routed like any other.
                if (balanceTotalMap.has("balanceTotal1")) {
                    total = balanceTotalMap.getLong("balanceTotal1");
                }
                if (total > 0) {
                    total /= 1024;
                }
                // Every "balanceTotal<id>" key is routed by its id. IoT-day eSIMs go to iotDay,
                // IoT-month ones to iotMonth, and others are only logged. If several keys match
                // the same kind, the last one iterated wins.
                Iterator<String> keys = balanceTotalMap.keys();
                if (keys != null) {
                    while (keys.hasNext()) {
                        String entry = keys.next();
                        if (entry.startsWith("balanceTotal")) {
                            // The 12-character prefix "balanceTotal" is stripped, so
                            // "balanceTotal7" yields eSimId "7".
                            String eSimId = entry.substring(12, entry.length());
                            long v = balanceTotalMap.getLong(entry);
                            if (v > 0) {
                                v /= 1024;
                            }
                            if (HomeDataUtils.isIotDayEsim(eSimId)) {
                                iotDay = v;
                            } else if (HomeDataUtils.isIotMonthEsim(eSimId)) {
                                iotMonth = v;
                            } else {
                                LogUtils.warn(TAG, entry + " ignore eSimId=" + eSimId + " value=" + v);
                            }
                        }
                    }
                }
            }
            // setAll runs before orderBalanceList is read, so a failure in that list still leaves
            // the totals in place on the returned object.
            data.setAll(lastMonth, total, iotMonth, iotDay);
            if (root.has("orderBalanceList")) {
                final JSONArray limits = root.getJSONArray("orderBalanceList");
                final int len = limits.length();
                for (int i = 0; i < len; i++) {
                    JSONObject orderLimit = limits.getJSONObject(i);
                    // Per-order balances are stored as received, without the 1024 scaling applied
                    // to the totals. Each is keyed by mzOrderId, so a repeated id replaces the
                    // earlier entry.
                    long balance = orderLimit.getLong("balance");
                    String orderId = orderLimit.getString("mzOrderId");
                    data.planLimit.put(orderId, balance);
                }
            }
        } catch (JSONException e) {
            LogUtils.debug(TAG, "Exception in parseHRemaining(), " + e.getMessage());
        }
        // data stays null only when the value text cannot be parsed. A later JSON error returns
        // the partly filled object.
        respData.obj = data;
    }

    private static void parseSimActivation(ResponseData respData,
                                           HttpDataRequester.RequestArgs args) {
        parseResultOfActivateSim(respData, args);
    }

    private static void parseMzOrderInfo(ResponseData respData,
                                         HttpDataRequester.RequestArgs args) {
        respData.obj = parseMzOrder(respData.valueJson);
    }

    /**
     * Each array element is re-serialized and parsed by parseOrderDetail. Elements that yield null
     * are skipped, and a JSON error stops the loop but keeps the orders already collected.
     */
    private static void parseOrderList(ResponseData respData,
                                       HttpDataRequester.RequestArgs args) {
        List<Order> orderList = new ArrayList<>();
        if (!isEmptyValue(respData.valueJson)) {
            try {
                final JSONArray array = new JSONArray(respData.valueJson);
                final int len = array.length();
                JSONObject item;
                String desc;
                Order order;
                for (int i = 0; i < len; i++) {
                    item = array.getJSONObject(i);
                    desc = item.toString();
                    order = parseOrderDetailInto(respData, desc, args);
                    if (order != null) {
                        orderList.add(order);
                    }
                }
            } catch (JSONException e) {
                LogUtils.debug(TAG, "Exception in parseHOrderList(), " + e.getMessage());
            }
        }
        // Must follow the loop, because parseOrderDetailInto overwrote obj with each single order.
        respData.obj = orderList;
    }

    /**
     * Each envelope key is read only if present. A JSON error stops at the failing key, so keys
     * after it stay unset, and a null input is caught the same way.
     */
    private static ResponseData parseBaseData(String json) {
        ResponseData respData = new ResponseData();
        try {
            final JSONObject result = new JSONObject(json);
            if (result.has("code")) {
                respData.responseCode = result.getInt("code");
            }
            if (result.has("message")) {
                respData.errMsg = result.getString("message");
            }
            if (result.has("value")) {
                // value is read as text even when it is a nested object or array, which is why
                // every value parser re-parses valueJson.
                respData.valueJson = result.getString("value");
            }
            if (result.has("redirect")) {
                respData.redirect = result.getString("redirect");
            }
        } catch (JSONException | NullPointerException e) {
            LogUtils.debug(TAG, "Exception in parseBaseData(), " + e.getMessage());
        }
        logDebug("parseBaseData(), " + respData.describe());
        return respData;
    }

    /**
     * Keeps the envelope dump out of the log unless verbose logging is on.
     */
    private static void logDebug(String desc) {
        if (LogUtils.verboseEnabled) {
            LogUtils.debug(TAG, desc);
        }
    }

    /**
     * Returns null for an empty value or for any error. A single malformed continent or location
     * discards the whole list. Continents that report themselves empty are dropped.
     */
    private static List<Continent> parseContinentsList(String json) {
        if (isEmptyValue(json)) {
            return null;
        }
        try {
            final JSONArray continentArray = new JSONArray(json);
            final int count = continentArray.length();
            List<Continent> continents = new ArrayList<>();
            Continent continent;
            for (int i = 0; i < count; i++) {
                continent = parseContinent(continentArray.getJSONObject(i));
                if (continent != null && !continent.isEmpty()) {
                    continents.add(continent);
                }
            }
            return continents;
        } catch (JSONException | NullPointerException e) {
            LogUtils.debug(TAG, "!!!!!! Exception in parseContinentsList(), " + e.getMessage());
        }
        return null;
    }

    /**
     * continentId, continentName and locationList are all required; a missing one throws and
     * aborts the whole list.
     */
    private static Continent parseContinent(JSONObject continentJson) throws JSONException {
        Continent continent = new Continent();
        continent.setId(continentJson.getLong("continentId"));
        continent.setName(continentJson.getString("continentName"));
        parseLocations(continent, continentJson.getJSONArray("locationList"));
        return continent;
    }

    /**
     * Every location is added to the continent in array order; a malformed one throws rather than
     * being skipped.
     */
    private static void parseLocations(Continent continent, JSONArray locations)
            throws JSONException {
        RoamingArea roamingArea;
        final int count = locations.length();
        for (int i = 0; i < count; i++) {
            roamingArea = parseArea(continent, locations.getJSONObject(i));
            continent.addArea(roamingArea);
        }
    }

    /**
     * id, name, logoUrl and mcc are required. The area's timestamp is set from the continent id,
     * and remark holds updateTime when given.
     */
    private static RoamingArea parseArea(Continent continent,
                                          JSONObject locationJson) throws JSONException {
        RoamingArea area = new RoamingArea();
        area.id = locationJson.getLong("id");
        area.name = locationJson.getString("name");
        area.iconUrl = locationJson.getString("logoUrl");
        String mcc = locationJson.getString("mcc");
        area.addMccs(mcc);
        area.setTimestamp(continent.getId());
        if (locationJson.has("updateTime")) {
            area.remark = locationJson.getString("updateTime");
            // With the area-icon debug switch on, areas 2, 8, 9 and 56 get the current time as
            // remark instead of the server value.
            if (DebugHelper.areaIconEnabled) {
                LogUtils.debug(TAG, "parseArea() " + area + ", time: " + area.remark);
                switch ((int) area.id) {
                    case 2:
                    case 8:
                    case 9:
                    case 56:
                        area.remark = String.valueOf(System.currentTimeMillis());
                        break;
                }
            }
        }
        return area;
    }

    /**
     * Every key is optional. A JSON error stops at that key, and the suite is returned with the
     * fields read so far, so the result is non-null whenever construction succeeds.
     */
    private static Suite parseSuite(JSONObject suiteJson,
                                     HttpDataRequester.RequestArgs args) {
        Suite suite = null;

        try {
            suite = new Suite(args.payType);
            if (suiteJson.has("id")) {
                suite.isCompact = suiteJson.getLong("id");
            }
            if (suiteJson.has("name")) {
                suite.setName(suiteJson.getString("name"));
            }
            if (suiteJson.has("subType")) {
                // A subType of 0 is stored as priority 8; other values are kept as given.
                suite.priority = suiteJson.getInt("subType");
                if (suite.priority == 0) {
                    suite.priority = 8;
                }
            }
            if (suiteJson.has("subTypeName")) {
                suite.remark = suiteJson.getString("subTypeName");
            }
            if (suiteJson.has("typeName")) {
                suite.extraInfo = suiteJson.getString("typeName");
            }
            // areaName is filled only if the ContinentsList singleton already holds this location.
            // Until the continents list (request 6) has been parsed, it stays unset.
            if (suiteJson.has("locationId")) {
                suite.setAreaId(suiteJson.getLong("locationId"));
                RoamingArea area = ContinentsList.getInstance().findArea(suite.areaId);
                if (area != null) {
                    suite.areaName = area.name;
                }
            }
            if (suiteJson.has("cpName")) {
                suite.cpName = suiteJson.getString("cpName");
            }
            if (suiteJson.has("cpPhone")) {
                suite.cpPhone = suiteJson.getString("cpPhone");
                if (suite.cpPhone != null) {
                    // Inserts a space after each group of three digits, skipping the last group.
                    // For "123456789012", count is 12/3-1 = 3, and inserts at indices 3, 7 and 11
                    // give "123 456 789 012". Each earlier space shifts later positions by one,
                    // hence the +i.
                    StringBuilder sb = new StringBuilder(suite.cpPhone);
                    final int count = suite.cpPhone.length() / 3 - 1;
                    for (int i = 0; i < count; i++) {
                        sb.insert((i + 1) * 3 + i, " ");
                    }
                    suite.cpPhone = sb.toString();
                }
            }
            if (suiteJson.has("refPrice")) {
                suite.originalPrice = Float.parseFloat(suiteJson.getString("refPrice"));
            }
            if (suiteJson.has("price")) {
                suite.salePrice = Float.parseFloat(suiteJson.getString("price"));
            }
            if (suiteJson.has("expireDays")) {
                suite.expireDays = suiteJson.getInt("expireDays");
            }
            if (suiteJson.has("promoDays")) {
                suite.maxDays = suiteJson.getInt("promoDays");
            }
            if (suiteJson.has("cpPriority")) {
                suite.extraType = suiteJson.getInt("cpPriority");
            }
            if (suiteJson.has("cpId")) {
                suite.cpId = suiteJson.getInt("cpId");
            }
            if (suiteJson.has("cpWX")) {
                suite.cpNickname = suiteJson.getString("cpWX");
            }
            if (suiteJson.has("type")) {
                suite.setType(suiteJson.getInt("type"));
            }

            // Both id and productId write isCompact. productId is read later, so it wins when both
            // are present.
            if (suiteJson.has("productId")) {
                suite.isCompact = suiteJson.getLong("productId");
            }
            if (suiteJson.has("totalDataSize")) {
                suite.totalDataSize = suiteJson.getLong("totalDataSize");
            }

            // The agreementUrl text, or null when absent, is passed to setAuthToken.
            String authToken = suiteJson.has("agreementUrl")
                    ? suiteJson.getString("agreementUrl") : null;
            suite.setAuthToken(authToken);

            // Each price fills in for the other when missing or non-positive. For example, price 0
            // with refPrice 30 leaves both at 30, and price 25 with refPrice 0 leaves both at 25.
            // If both are non-positive, neither changes.
            if (suite.salePrice <= 0) {
                suite.salePrice = suite.originalPrice;
            } else if (suite.originalPrice <= 0) {
                suite.originalPrice = suite.salePrice;
            }
            // Runs after the price fallback so the discount is computed from the filled-in prices.
            suite.calculateDiscount();

            if (suite.isDescriptionRequired()) {
                String description = null;
                if (suiteJson.has("description")) {
                    description = suiteJson.getString("description");
                }
                // The description is split into lines on newline; a missing description passes
                // null to setDescriptions.
                final String[] descriptions = (description != null) ? description.split("\n") : null;
                suite.setDescriptions(descriptions);
            }
        } catch (JSONException e) {
            LogUtils.debug(TAG, "parseSuite() exception: " + e.getMessage());
        }
        return suite;
    }

    /**
     * Returns null for an empty value. orderInfo and partner_trade_no are required, but the object
     * exists before they are read, so a missing key returns an MzOrder with those fields unset.
     */
    private static MzOrder parseMzOrder(String json) {
        if (isEmptyValue(json)) {
            return null;
        }
        MzOrder mzOrder = null;
        try {
            final JSONObject obj = new JSONObject(json);
            mzOrder = new MzOrder(0);
            mzOrder.orderInfo = obj.getString("orderInfo");
            mzOrder.id = obj.getString("partner_trade_no");
        } catch (JSONException e) {
            LogUtils.debug(TAG, "parseMzOrder() Exception: " + e.getMessage());
        }
        return mzOrder;
    }

    /**
     * With the debugGetImsi switch on, parsing is skipped: errMsg becomes "DBG" and null is
     * returned, whatever the server sent.
     */
    private static SimInfo parseSimInfo(ResponseData respData,
                                         HttpDataRequester.RequestArgs args) {
        String json = respData.valueJson;
        LogUtils.logIfEnabled(TAG, "parseSimInfo()");
        if (DebugHelper.debugGetImsi) {
            respData.errMsg = "DBG";
            return null;
        }
        if (isEmptyValue(json)) {
            return null;
        }
        SimInfo simInfo = null;
        try {
            final JSONObject simJson = new JSONObject(json);
            simInfo = new SimInfo(args.payType);
            if (simJson.has("purchaseTime")) {
                simInfo.purchaseTime = simJson.getLong("purchaseTime");
            }
            // Without expirationTime, the expiration is copied from the locally known order whose
            // id is args.mzOrderId. If no such order is found, the expiration stays unset.
            if (simJson.has("expirationTime")) {
                simInfo.expirationTime = simJson.getLong("expirationTime");
            } else {
                Order order = HistoryOrderManager.getManagerForType(args.payType)
                        .findOrderById(args.mzOrderId);
                if (order != null) {
                    simInfo.expirationTime = order.expirationTime;
                }
            }
            if (simJson.has("cpId")) {
                simInfo.cpId = simJson.getInt("cpId");
            }
            if (simJson.has("dataPlanId")) {
                simInfo.suiteId = simJson.getString("dataPlanId");
            }
            // imsiResource is required. Its cpId, if present, overrides the top-level cpId read
            // just above.
            JSONObject resObj = simJson.getJSONObject("imsiResource");
            parseSimImsiResource(resObj, simInfo);
            LogUtils.debug(TAG, "parseSimInfo() rplmn: " + simInfo.rplmn + ", oplmns: "
                    + simInfo.oplmnList + ", ehplmns: " + simInfo.ehplmnList + ", fplmn: "
                    + simInfo.fplmnList + ", rat: " + simInfo.rat);
            if (LogUtils.verboseEnabled) {
                LogUtils.debug(TAG, "parseSimInfo() " + simInfo);
            }
            // A SimInfo that reports itself empty becomes null. An exception thrown after
            // construction skips this check and returns the partly filled object.
            if (simInfo.isEmpty()) {
                simInfo = null;
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "Exception in parseSimInfo() " + e.getMessage());
        }
        return simInfo;
    }

    /**
     * imsi, iccid, ki, opc and apn are required; cpId, msisdn, spn and simType are optional.
     */
    private static void parseSimImsiResource(JSONObject resObj, SimInfo simInfo)
            throws JSONException {
        if (resObj.has("cpId")) {
            simInfo.cpId = resObj.getInt("cpId");
        }
        simInfo.imsi = resObj.getString("imsi");
        simInfo.iccid = resObj.getString("iccid");
        if (resObj.has("msisdn")) {
            simInfo.msisdn = resObj.getString("msisdn");
        }
        // ki is converted to bytes by CryptoUtil and back to hex text, so it is stored in the hex
        // form that CryptoUtil produces.
        simInfo.ki = CryptoUtil.toHex(CryptoUtil.keyStringToBytes(resObj.getString("ki")));
        simInfo.opc = resObj.getString("opc");
        simInfo.apn = resObj.getString("apn");
        if (resObj.has("spn")) {
            simInfo.spn = resObj.getString("spn");
        }
        if (resObj.has("simType")) {
            simInfo.simType = SimInfo.parseSimType(resObj.getString("simType"));
        }
        parseSimPlmns(simInfo, resObj);
    }

    /**
     * The IMSI must have more than five characters; otherwise a JSONException is thrown, which
     * callers handle like any malformed response.
     */
    private static void parseSimPlmns(SimInfo simInfo, JSONObject resObj)
            throws JSONException {
        String plmnStr;
        if (simInfo.imsi != null && simInfo.imsi.length() > 5) {
            simInfo.setHplmn(simInfo.imsi.substring(0, 5)); // MCC + MNC
        } else {
            throw new JSONException("Invalid IMSI: " + simInfo.imsi);
        }
        JSONArray plmns;
        int count;
        String[] oplmns;
        // fplmn is optional. Each entry keeps only its network portion, meaning the dialable
        // characters that PhoneNumberUtils extracts.
        if (resObj.has("fplmn")) {
            plmns = resObj.getJSONArray("fplmn");
            count = plmns.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    plmnStr = (String) plmns.get(i);
                    plmnStr = PhoneNumberUtils.extractNetworkPortion(plmnStr);
                    simInfo.addFplmn(plmnStr);
                }
            }
        }
        // plmn is required. Each entry is space-separated as "<plmn> <rat>:<more>
        // <oplmn>;<oplmn>". The first entry's PLMN becomes the RPLMN and later ones are added as
        // OPLMNs. For example, "00101 A:B 00102;00103" at index 0 sets RPLMN 00101, passes A to
        // updateRat, and adds 00102 and 00103 as OPLMNs.
        plmns = resObj.getJSONArray("plmn");
        count = plmns.length();
        for (int i = 0; i < count; i++) {
            plmnStr = (String) plmns.get(i);
            String[] val = plmnStr.split(" ");
            if (val != null && val.length >= 1) {
                plmnStr = PhoneNumberUtils.extractNetworkPortion(val[0]);
                if (i == 0) {
                    simInfo.setRplmn(plmnStr);
                } else {
                    simInfo.addOplmn(plmnStr);
                }
                if (val.length >= 2) {
                    // Only the part before the first colon is passed to updateRat, and it is
                    // passed once for every plmn entry that has a second token.
                    String[] rats = val[1].split(":");
                    if (rats != null && rats.length > 0) {
                        simInfo.updateRat(rats[0]);
                    }
                    if (val.length >= 3) {
                        oplmns = val[2].split(";");
                        for (String oplmn : oplmns) {
                            simInfo.addOplmn(PhoneNumberUtils.extractNetworkPortion(oplmn));
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts status, beginTime and endTime into extras. An empty value returns without marking
     * failure. A JSON error leaves any keys already put in place.
     */
    private static void parseResultOfActivateSim(ResponseData respData,
                                                  HttpDataRequester.RequestArgs args) {
        if (isEmptyValue(respData.valueJson)) {
            return;
        }
        try {
            JSONObject activeResultJson = new JSONObject(respData.valueJson);
            respData.extras.put("status",
                    activeResultJson.getInt("status"));
            respData.extras.put("beginTime",
                    activeResultJson.getLong("beginTime"));
            respData.extras.put("endTime",
                    activeResultJson.getLong("endTime"));
        } catch (JSONException e) {
            LogUtils.debug(TAG, "parseResultOfActivateSim() exception: " + e.getMessage());
        }
    }

    /**
     * The success flag in the value overrides the envelope's result. An empty value, a missing
     * flag or bad JSON all mark failure.
     */
    private static void parseResultOfNotifyOrderOver(ResponseData respData,
                                                      HttpDataRequester.RequestArgs args) {
        if (isEmptyValue(respData.valueJson)) {
            respData.setFailure();
            return;
        }
        try {
            if (new JSONObject(respData.valueJson).getBoolean("success")) {
                respData.setSuccess();
            } else {
                respData.setFailure();
            }
        } catch (JSONException e) {
            LogUtils.debug(TAG, "parseResultOfNotifyOrderOver() exception: " + e.getMessage());
            respData.setFailure();
        }
    }

    /**
     * Returns null for an empty value. mzOrderId, status, purchaseTime, beginTime, endTime and
     * dataPlan are required. A missing one logs and returns the order with only the fields read so
     * far.
     */
    private static Order parseOrderDetail(String json,
                                           HttpDataRequester.RequestArgs args) {
        if (isEmptyValue(json)) {
            return null;
        }
        Order order = null;
        try {
            final JSONObject obj = new JSONObject(json);
            order = new Order(args.payType);

            order.orderId = obj.getString("mzOrderId");
            order.setStatusInServer(obj.getInt("status"));
            if (obj.has("areaName")) {
                order.setAreaName(obj.getString("areaName"));
            }
            if (obj.has("hasNewProfile")) {
                // newProfile is true only when hasNewProfile equals 2, and inUse below only when
                // isSupportRefund equals 1.
                order.newProfile = (2 == obj.getInt("hasNewProfile"));
            }

            // amount is overwritten in this order: buyDays, then buyMinutes, then totalDataSize or
            // the type-3 product, then amount. The last one present wins.
            if (obj.has("buyDays")) {
                order.amount = obj.getInt("buyDays");
            }
            if (obj.has("buyMinutes")) {
                order.amount = obj.getInt("buyMinutes");
            }
            if (obj.has("payPrice")) {
                order.payPrice = Float.parseFloat(obj.getString("payPrice"));
            }
            if (obj.has("remainDataSize")) {
                // The remaining size is stored in units of 1024 when non-negative. For example,
                // 5120 becomes 5, and a negative value leaves usedAmount unchanged.
                long balance = obj.getInt("remainDataSize");
                if (balance >= 0) {
                    order.usedAmount = (balance / 1024);
                }
            }
            if (obj.has("esimId")) {
                order.esimId = obj.getString("esimId");
            }
            if (obj.has("isSupportRefund")) {
                order.inUse = (1 == obj.getInt("isSupportRefund"));
            }
            if (obj.has("refundAgreement")) {
                order.tag = obj.getString("refundAgreement");
            }
            order.purchaseTime = obj.getLong("purchaseTime");
            if (obj.has("expirationTime")) {
                order.expirationTime = obj.getLong("expirationTime");
            }
            order.beginTime = obj.getLong("beginTime");
            order.endTime = obj.getLong("endTime");
            // These run once the time fields are set and before the suite is parsed, so they see
            // only the times and the server status.
            order.fillExpiration();
            order.updateActivationStatus();
            order.refreshCache();

            JSONObject suiteJson = obj.getJSONObject("dataPlan");
            order.suite = parseSuite(suiteJson, args);
            // The suite's subtype name is the default display name, replaced when the order
            // carries its own displayName.
            order.setDisplayName(order.suite.remark);

            if (obj.has("displayName")) {
                order.setDisplayName(obj.getString("displayName"));
            }
            if (obj.has("totalDataSize")) {
                order.amount = obj.getInt("totalDataSize");
            } else if (3 == order.suite.getType()) {
                order.amount = order.multiple * order.suite.totalDataSize;
            }

            if (obj.has("amount")) {
                order.amount = obj.getInt("amount");
            }
            if (obj.has("slotLimit")) {
                order.serviceType = obj.getInt("slotLimit");
            } else {
                // Without slotLimit, subtypes 8 and 1 get service type 1 and every other subtype
                // gets -1.
                order.serviceType = (8 == order.getSubType()
                        || 1 == order.getSubType()) ? 1 : -1;
            }
            // Runs after amount, prices and the suite are final, because these derived values
            // depend on them.
            order.updateMultiple();
            order.updateUnitPrice();
            order.setAreaId(order.suite.areaId);

            if (Order.DEBUG) {
                LogUtils.debug(TAG, "parseOrderDetail() " + order);
            }
        } catch (JSONException e) {
            LogUtils.debug(TAG, "parseOrderDetail() exception: " + e.getMessage());
        }
        return order;
    }

    /**
     * Always returns a list, empty for an empty value. Null orders are skipped, and a JSON error
     * stops the loop but keeps the orders parsed before it.
     */
    private static List<Order> parseHistoryOrders(String json,
                                                   HttpDataRequester.RequestArgs args) {
        List<Order> list = new ArrayList<>();
        if (!isEmptyValue(json)) {
            try {
                final JSONArray array = new JSONArray(json);
                final int len = array.length();
                Order order;
                for (int i = 0; i < len; i++) {
                    // getString on an array element that is an object returns that object's JSON
                    // text, which parseOrderDetail then parses again.
                    order = parseOrderDetail(array.getString(i), args);
                    if (order != null) {
                        list.add(order);
                    }
                }
            } catch (JSONException e) {
                LogUtils.debug(TAG, "parseHistoryOrders() exception: " + e.getMessage());
            }
        }
        return list;
    }

    /**
     * Log tag for every message this class writes.
     */
    private static final String TAG = "HttpResponseParser";
}
