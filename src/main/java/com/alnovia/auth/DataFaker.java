/*
 * Builds ResponseData results for numbered request types: fakeHData picks a loader by type, and
 * each loader either reads files under /sdcard/00rp or fills objects with fixed values. SIM
 * details come from a key=value text file. Data sizes and an auth status come from file names
 * inside directories, and orders are built in code. Files are read again on every call, since
 * nothing is kept between calls.
 */
package com.alnovia.auth;

import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.area.RemainingData;
import com.alnovia.roamingpay.area.SimInfo;
import com.alnovia.roamingpay.area.Suite;
import com.alnovia.roamingpay.request.HttpDataRequester;
import com.alnovia.roamingpay.request.RequestTypeNames;
import com.alnovia.roamingpay.request.ResponseData;
import com.alnovia.roamingpay.util.DebugHelper;
import com.alnovia.roamingpay.util.MediaUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFaker {

    private static boolean isEnabled() {
        return true;
    }

    /**
     * Starts as a success with a null payload, so a type missing from the switch returns success
     * carrying null. Type 26 fails when loadAuthStatus finds no directory, type 30 always fails,
     * and type 36 carries the response object itself as its payload.
     */
    public static ResponseData fakeHData(final int type, final HttpDataRequester.RequestArgs requestArgs) {
        Logger.logDebugIfEnabled("DataFaker", "fakeHData() for " + RequestTypeNames.typeName(type));
        final ResponseData responseData = ResponseData.success(null);
        switch(type) {
            case 27:
                responseData.obj = isEnabled();
                break;

            case 31:
                responseData.obj = loadSimInfo();
                break;

            case 26:
                responseData.obj = loadAuthStatus();
                if (responseData.obj == null) responseData.setFailure();
                break;

            case 28:
                responseData.obj = loadFakeDataSize();
                break;

            case 29:
                responseData.obj = createFakeOrders();
                break;

            case 36:
                responseData.obj = completeData(responseData);
                break;

            case 30:
                responseData.setFailure();
                break;
        }
        return responseData;
    }

    private static ResponseData completeData(ResponseData responseData) {
        responseData.setSuccess();
        return responseData;
    }

    /**
     * Only file names are read, not contents. A name starting with 0 sets the last-month value and
     * one starting with 1 sets the home value, each taken from the integer after the first
     * underscore: 0_512 gives setLastMonth(512). Without the directory the result keeps its
     * defaults.
     */
    public static RemainingData loadFakeDataSize() {
        final RemainingData rd = new RemainingData();
        final File dir = new File("/sdcard/00rp/fake_data_size");
        if (dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                String name = file.getName();
                if (name.startsWith("0")) {
                    rd.setLastMonth(Integer.parseInt(name.split("_")[1]));
                }
                if (name.startsWith("1")) {
                    rd.setHome(Integer.parseInt(name.split("_")[1]));
                }
            }
        }
        return rd;
    }

    public static SimInfo loadSimInfo() {
        SimInfo ret = readSimInfoFromSdcard();
        return ret != null ? ret : DebugHelper.createDefaultSimInfo(1);
    }

    private static SimInfo readSimInfoFromSdcard() {
        String text = RoamingPayUtils.readTextFile("/sdcard/00rp/softsim_text");
        Logger.logDebugIfEnabled("@@@", "readSimInfoFromSdcard " + text);
        SimInfo simInfo = null;
        if (!MediaUtils.isEmpty(text)) {
            final Map<String, String> map = new HashMap<>();
            // Each line is read as key=value with the key lowercased, so a later line with the
            // same key replaces an earlier one.
            for (String token : text.split("\n")) {
                String[] array = token.split("=");
                map.put(array[0].toLowerCase(), array[1]);
            }
            simInfo = new SimInfo(1);
            simInfo.imsi = map.get("imsi");
            simInfo.ki = map.get("ki");
            simInfo.opc = map.get("opc");
            simInfo.iccid = map.get("iccid");
            // The single plmn entry serves both as the registered network and as the one entry
            // added to the operator list.
            simInfo.setRplmn(map.get("plmn"));
            simInfo.addOplmn(map.get("plmn"));
            simInfo.apn = map.get("apn");
            simInfo.rat = 3;
            // Validity is relative to now: it ends 3 days ahead (259200000 ms), and the purchase
            // is dated one day back (86400000 ms).
            simInfo.expirationTime = System.currentTimeMillis() + 259200000L;
            simInfo.purchaseTime = System.currentTimeMillis() - 86400000L;
            simInfo.securityMode = 0;
            simInfo.spn = "HomeData";
        }
        return simInfo;
    }

    /**
     * Returns null only when the auth_status directory is absent, and an empty directory yields a
     * QueryStatus with its default status. Otherwise the status is parsed from the first listed
     * file name, so a file named 2 gives status 2. File.listFiles guarantees no order, so with
     * several files any one may be read.
     */
    public static UserInfo.QueryStatus loadAuthStatus() {
        UserInfo.QueryStatus queryStatus = null;
        File dir = new File("/sdcard/00rp/auth_status");
        if (dir.exists() && dir.isDirectory()) {
            queryStatus = new UserInfo.QueryStatus();
            File[] files = dir.listFiles();
            if (files.length > 0) {
                File file = files[0];
                int status = Integer.parseInt(file.getName());
                queryStatus.status = status;
            }
        }
        return queryStatus;
    }

    public static List<Order> createFakeOrders() {
        List<Order> list = new ArrayList<>();
        list.add(createOrder("200", 0, 3));
        list.add(createOrder("202", 0, 1));
        list.add(createOrder("203", 0, 1));
        list.add(createOrder("204", 7, 4));
        list.add(createOrder("205", 4, 2));
        list.add(createOrder("206", 6, 5));
        list.add(createOrder("207", 2, 1));
        return list;
    }

    /**
     * Every order is bought now and ends at the last second of the next calendar month. Ids 200
     * and 202 also get priority 1, extra info, a remark and a display name. The activation status
     * is updated last, after the suite and amount are set.
     */
    public static Order createOrder(String orderId, int statusInServer, int subType) {
        Order order = new Order(1);
        order.purchaseTime = order.beginTime = System.currentTimeMillis();
        order.endTime = HomeDataUtils.getMonthEndAfter(System.currentTimeMillis());
        order.expirationTime = order.endTime;
        order.orderId = orderId;
        order.payPrice = 12;
        order.setStatusInServer(statusInServer);
        order.usedAmount = 518;
        Suite suite = new Suite(1);
        suite.cpName = "CP@F";
        suite.cpId = 1;
        suite.originalPrice = 6.0f;
        suite.setType(subType);
        if ("200".equalsIgnoreCase(orderId) || "202".equalsIgnoreCase(orderId)) {
            suite.priority = 1;
            suite.extraInfo = "By Day";
            suite.remark = "SIOT";
            order.setDisplayName("OIOT");
        }
        order.suite = suite;
        order.amount = 30;
        order.updateActivationStatus();
        return order;
    }
}
