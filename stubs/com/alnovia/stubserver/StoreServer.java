/*
 * Stand-in for the store's server, which can't be reached here: the order service
 * (https://roam.service.example/...), the home-data service (https://mcard.service.example/...)
 * and the host of the Weex pages (https://res.example/resources/mcard/f8/native/...). A small
 * HTTP server on 127.0.0.1 that keeps its own state in memory and answers every endpoint that
 * request/UrlFactory names, reading the form fields that ParamCollector sends and answering in
 * the envelope {"code", "message", "value"} that HttpResponseParser reads.
 *
 * All three hosts are served under one base URL, with the paths that UrlFactory gives them (they
 * do not overlap): point https://roam.service.example, https://mcard.service.example and
 * https://res.example at baseUrl().
 *
 * Destinations, suites, card providers, trial data, real-name status and the Weex page list come
 * from store.json beside this file. Orders made by pay.do stay unpaid until the pay service's
 * stand-in calls markPaid(orderId).
 *
 * The recharge pages of the traffic SDK (https://traffic.service.example/recharge/data.html and
 * tel.html, see sdk.meizu.traffic.a_2) are served under the same base: each a small page that
 * speaks to the hybrid container through androidJs (see com.meizu.hybrid.method.JsToAndroidBridge).
 *
 * It also stands for gslb's locate service (https://servicecut.vendor.example/interface/locate,
 * see com.meizu.gslb.ServerRequest) at locateUrl(): the hosts above resolve to 127.0.0.1, any other
 * has no rule; answers are signed with this server's own key, whose public half is locateKey().
 *
 * It also stands for the self-update SDK's server (see com.meizu.update.service): /update/check.do
 * answers the app's latest release from store.json's "release" (version code and name, size in
 * bytes, description, md5) with the address of its package file, served beside it; a test may
 * serve another release (setRelease).
 */
package com.alnovia.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StoreServer {

    /** Path of the Weex pages on res.example; JsPageManager.baseUrl ends with it. */
    public static final String PAGES_PATH = "/resources/mcard/f8/native";
    private static final String ICONS_PATH = "/resources/icons/";
    /** Path of the recharge pages on traffic.service.example. */
    private static final String RECHARGE_PATH = "/recharge/";
    private static final String DATA_FILE = "stubs/com/alnovia/stubserver/store.json";
    private static final long DAY = 86400000L;
    /** gslb's locate path, and the hosts this server stands for (they locate to 127.0.0.1). */
    private static final String LOCATE_PATH = "/interface/locate";
    /** The update server's path: the check, and the release's package file. */
    private static final String RELEASE_PATH = "/update/";
    private static final List<String> HOSTS = Arrays.asList("roam.service.example",
            "mcard.service.example", "res.example", "cdn.example");

    private static volatile StoreServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final JSONObject data;
    private final SimCards cards = new SimCards();
    private final Map<String, StoreOrder> orders = new LinkedHashMap<>();
    private final List<Map<String, String>> uploads = new ArrayList<>();
    private final List<SimCards.Card> trialCards = new ArrayList<>();
    private Map<String, String> realName;
    private final long trialEnd;
    private final KeyPair locateKeys;
    private long nextOrderId;

    /** A bought suite as the server keeps it. Status codes are the server's, as Order names them. */
    private static final class StoreOrder {
        String id;
        boolean home;
        JSONObject suite;
        int amount;
        String payPrice;
        String imei;
        String extras;
        int status = 5;
        long purchaseTime;
        long expirationTime;
        long beginTime;
        long endTime;
        String esimId;
        SimCards.Card card;
        String matchingId;
        String confirmCode;
    }

    private StoreServer(JSONObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "store-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        nextOrderId = 100000000L + (long) new java.security.SecureRandom().nextInt(800000) * 1000;
        JSONObject trial = data.getJSONObject("trial");
        JSONObject cp = cp(trial.getIntValue("cpId"));
        for (int i = 0; i < trial.getIntValue("count"); i++) {
            trialCards.add(cards.issue(cp.getIntValue("cpId"), cp.getString("hplmn")));
        }
        trialEnd = System.currentTimeMillis() + trial.getIntValue("days") * DAY;
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            locateKeys = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts a new server on a free port of 127.0.0.1 with the data of store.json. */
    public static synchronized StoreServer start() throws IOException {
        StoreServer server = new StoreServer(loadData());
        server.http.start();
        running = server;
        return server;
    }

    /** The server last started and not stopped, or null. */
    public static StoreServer running() {
        return running;
    }

    /** "http://127.0.0.1:port": stands for https://roam.service.example, mcard... and res.example. */
    public String baseUrl() {
        return baseUrl;
    }

    /** Where gslb's locate service is answered: the value for the setting gslb.locate.url. */
    public String locateUrl() {
        return baseUrl + LOCATE_PATH;
    }

    /** The X.509 public key (Base64) the locate answers are signed with: for gslb.locate.key. */
    public String locateKey() {
        return Base64.getEncoder().encodeToString(locateKeys.getPublic().getEncoded());
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        synchronized (StoreServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /**
     * Called by the pay service's stand-in when it pays: an unpaid order becomes paid
     * (unactivated). False for an unknown order or one that is not waiting for payment.
     */
    public synchronized boolean markPaid(String orderId) {
        StoreOrder o = orders.get(orderId);
        if (o == null || o.status != 5) {
            return false;
        }
        o.status = 0;
        o.purchaseTime = System.currentTimeMillis();
        o.expirationTime = o.purchaseTime + o.suite.getIntValue("expireDays") * DAY;
        return true;
    }

    /**
     * The order as it stands when it was bought (and activated, if it is) the given span earlier:
     * its times move back by that span. False for an unknown order.
     */
    public synchronized boolean backdate(String orderId, long span) {
        StoreOrder o = orders.get(orderId);
        if (o == null) {
            return false;
        }
        o.purchaseTime -= span;
        o.expirationTime -= o.expirationTime > 0 ? span : 0;
        if (o.beginTime > 0) {
            o.beginTime -= span;
            o.endTime -= span;
        }
        return true;
    }

    /** The order id in the orderInfo that pay.do handed out (what the pay SDK is given). */
    public static String orderIdOf(String orderInfo) {
        return formOf(orderInfo).get("partner_trade_no");
    }

    /** The error and usage reports uploaded so far (uploadInfo.do), oldest first. */
    public synchronized List<Map<String, String>> uploads() {
        return new ArrayList<>(uploads);
    }

    private static JSONObject loadData() throws IOException {
        try (InputStream in = StoreServer.class.getResourceAsStream("store.json")) {
            if (in != null) {
                return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
            }
        }
        byte[] bytes = Files.readAllBytes(new File(DATA_FILE).toPath());
        return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> form = formOf(ex.getRequestURI().getRawQuery());
            form.putAll(formOf(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            if (path.startsWith(PAGES_PATH + "/")) {
                String page = page(path.substring(PAGES_PATH.length() + 1));
                send(ex, page == null ? 404 : 200, "text/plain; charset=utf-8", page == null ? "" : page);
            } else if (path.equals(RECHARGE_PATH + "data.html") || path.equals(RECHARGE_PATH + "tel.html")) {
                send(ex, 200, "text/html; charset=utf-8", rechargePage(path.endsWith("data.html")));
            } else if (path.startsWith(ICONS_PATH) && path.endsWith(".png")) {
                sendBytes(ex, 200, "image/png", icon(path.substring(ICONS_PATH.length())));
            } else if (path.equals(RELEASE_PATH + data.getJSONObject("release").getString("file"))) {
                sendBytes(ex, 200, "application/vnd.android.package-archive", dataFile(path.substring(RELEASE_PATH.length())));
            } else if (path.equals(LOCATE_PATH)) {
                String body = locate(form.get("name"));
                ex.getResponseHeaders().set("secrete", sign(body));
                send(ex, 200, "application/json", body);
            } else if (path.contains("/auth/") && isEmpty(form.get("access_token"))) {
                send(ex, 200, "application/json", fail(401, "not signed in"));
            } else {
                String body = api(path, form);
                send(ex, body == null ? 404 : 200, "application/json", body == null ? "" : body);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private String api(String path, Map<String, String> f) {
        switch (path) {
            case "/web/noauth/roam/hotlocations.do":
                return ok(hotLocations());
            case "/web/auth/roam/pay.do":
                return createOrder(false, f.get("dataPlanId"), f.get("buyDays"), f);
            case "/h5/auth/pay.do":
                return createOrder(true, f.get("productId"), f.get("buyMonths"), f);
            case "/web/auth/roam/orderlist.do":
                return ok(orderList(false));
            case "/h5/auth/orderlist.do":
                return ok(orderList(true));
            case "/web/auth/roam/orderdetail.do":
                return orderDetail(false, f.get("mzOrderId"));
            case "/h5/auth/orderdetail.do":
                return orderDetail(true, f.get("mzOrderId"));
            case "/web/auth/roam/activate.do":
                return activate(false, f.get("mzOrderId"), f.get("activeStatus"));
            case "/h5/auth/activate.do":
                return activate(true, f.get("mzOrderIds"), "true");
            case "/web/auth/roam/returnorder.do":
                return refund(false, f.get("mzOrderId"));
            case "/h5/auth/returnorder.do":
                return refund(true, f.get("mzOrderId"));
            case "/web/auth/roam/getimsi.do":
                return simInfo(false, f.get("mzOrderId"), f.get("rsaPublic"));
            case "/h5/auth/applySim.do":
                return simInfo(true, f.get("mzOrderId"), f.get("rsaPublic"));
            case "/web/auth/roam/notifyexpire.do":
                return notifyExpire(f.get("mzOrderId"));
            case "/android/use/uploadInfo.do":
                return upload(f);
            case "/android/res/resourceConf.do":
                return trialData(f.get("rsaPublic"));
            case "/android/res/updateConf.do":
                return trialUpdate(f.get("rVersion"));
            case RELEASE_PATH + "check.do":
                return ok(release());
            case "/h5/auth/getLpaInfo.do":
                return lpaInfo(f.get("mzOrderId"));
            case "/h5/auth/uploadUserInfo.do":
                return uploadRealName(f);
            case "/h5/auth/identityState.do":
                return ok(identity());
            case "/h5/auth/balancequery.do":
                return ok(balance());
            default:
                return null;
        }
    }

    private static String ok(Object value) {
        JSONObject env = new JSONObject(true);
        env.put("code", 200);
        env.put("message", "");
        env.put("value", value);
        return env.toJSONString();
    }

    private static String fail(int code, String message) {
        JSONObject env = new JSONObject(true);
        env.put("code", code);
        env.put("message", message);
        return env.toJSONString();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        sendBytes(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, String> formOf(String text) {
        Map<String, String> form = new HashMap<>();
        if (isEmpty(text)) {
            return form;
        }
        try {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // a malformed field ends the reading; what was read stays
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ---- gslb locate ----

    /** The hosts this server stands for resolve to 127.0.0.1 for 30 minutes; others have no rule. */
    private static String locate(String name) {
        JSONObject value = new JSONObject(true);
        if (name == null || !HOSTS.contains(name.toLowerCase())) {
            value.put("expire", 30);
            JSONObject env = new JSONObject(true);
            env.put("code", 110006);
            env.put("message", "no rule for " + name);
            env.put("value", value);
            return env.toJSONString();
        }
        value.put("name", name);
        value.put("expire", 30);
        JSONObject target = new JSONObject(true);
        target.put("ip", "127.0.0.1");
        JSONArray targets = new JSONArray();
        targets.add(target);
        value.put("targets", targets);
        return ok(value);
    }

    /** MD5withRSA over the body, Base64: what ServerRequest checks in the "secrete" header. */
    private String sign(String body) {
        try {
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initSign(locateKeys.getPrivate());
            signature.update(body.trim().getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- catalogue ----

    private JSONObject cp(int cpId) {
        for (Object o : data.getJSONArray("cps")) {
            if (((JSONObject) o).getIntValue("cpId") == cpId) {
                return (JSONObject) o;
            }
        }
        throw new IllegalStateException("store.json: no card provider " + cpId);
    }

    private JSONObject location(long id) {
        for (Object c : data.getJSONArray("continents")) {
            for (Object l : ((JSONObject) c).getJSONArray("locationList")) {
                if (((JSONObject) l).getLongValue("id") == id) {
                    return (JSONObject) l;
                }
            }
        }
        return null;
    }

    private JSONArray suitesOf(boolean home) {
        return home ? data.getJSONObject("home").getJSONArray("suites") : data.getJSONArray("suites");
    }

    private JSONObject suite(boolean home, String id) {
        for (Object o : suitesOf(home)) {
            if (String.valueOf(((JSONObject) o).get("id")).equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** A suite as the parser's dataPlan: the suite's own fields and its card provider's. */
    private JSONObject dataPlan(JSONObject suite) {
        JSONObject plan = new JSONObject(true);
        plan.putAll(suite);
        JSONObject cp = cp(suite.getIntValue("cpId"));
        for (String key : new String[]{"cpName", "cpPhone", "cpWX", "cpPriority"}) {
            plan.put(key, cp.get(key));
        }
        return plan;
    }

    private JSONArray hotLocations() {
        JSONArray continents = new JSONArray();
        for (Object c : data.getJSONArray("continents")) {
            JSONObject continent = (JSONObject) c;
            JSONArray locations = new JSONArray();
            for (Object l : continent.getJSONArray("locationList")) {
                JSONObject loc = (JSONObject) l;
                JSONObject area = new JSONObject(true);
                area.put("id", loc.get("id"));
                area.put("name", loc.get("name"));
                area.put("logoUrl", baseUrl + ICONS_PATH + loc.get("id") + ".png");
                area.put("mcc", loc.get("mcc"));
                area.put("updateTime", "1");
                JSONArray plans = new JSONArray();
                for (Object s : suitesOf(false)) {
                    if (((JSONObject) s).getLongValue("locationId") == loc.getLongValue("id")) {
                        plans.add(dataPlan((JSONObject) s));
                    }
                }
                area.put("dataPlans", plans);
                locations.add(area);
            }
            JSONObject out = new JSONObject(true);
            out.put("continentId", continent.get("continentId"));
            out.put("continentName", continent.get("continentName"));
            out.put("locationList", locations);
            continents.add(out);
        }
        return continents;
    }

    // ---- orders ----

    private synchronized String createOrder(boolean home, String suiteId, String amountText,
                                            Map<String, String> f) {
        JSONObject suite = suite(home, suiteId);
        if (suite == null) {
            return fail(404, "no such data plan: " + suiteId);
        }
        int amount;
        BigDecimal price;
        try {
            amount = Integer.parseInt(amountText.trim());
            price = new BigDecimal(f.get("payPrice").trim());
        } catch (RuntimeException e) {
            return fail(400, "bad amount or price");
        }
        if (amount < 1) {
            return fail(400, "bad amount: " + amount);
        }
        // Day suites (types 1, 2, 5) sell whole runs of promoDays days; other suites are one pack.
        int type = suite.getIntValue("type");
        int multiple = 1;
        if (!home && (type == 1 || type == 2 || type == 5)) {
            multiple = Math.max(1, amount / Math.max(1, suite.getIntValue("promoDays")));
        }
        BigDecimal expected = new BigDecimal(suite.getString("price")).multiply(BigDecimal.valueOf(multiple));
        if (expected.compareTo(price) != 0) {
            return fail(400, "price " + price + " does not match " + expected);
        }
        StoreOrder o = new StoreOrder();
        o.id = String.valueOf(++nextOrderId);
        o.home = home;
        o.suite = suite;
        o.amount = amount;
        o.payPrice = expected.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString();
        o.imei = f.get("imei");
        o.extras = f.get("extras");
        o.purchaseTime = System.currentTimeMillis();
        int subType = suite.getIntValue("subType");
        if (home && (subType == 8 || subType == 1)) {
            o.esimId = String.valueOf(100 + subType);
        }
        orders.put(o.id, o);

        JSONObject value = new JSONObject(true);
        value.put("orderInfo", "partner_trade_no=" + o.id + "&total_fee=" + o.payPrice
                + "&subject=" + suite.getString("name").replace('&', ' '));
        value.put("partner_trade_no", o.id);
        return ok(value);
    }

    /** The status now: an activated order past its end is spent, a paid one past expiry overdue. */
    private static int statusOf(StoreOrder o, long now) {
        if (o.status == 1 && o.endTime > 0 && o.endTime <= now) {
            o.status = 2;
        } else if (o.status == 0 && o.expirationTime <= now) {
            o.status = 3;
        }
        return o.status;
    }

    private StoreOrder find(boolean home, String id) {
        StoreOrder o = isEmpty(id) ? null : orders.get(id.trim());
        return o == null || o.home != home ? null : o;
    }

    private JSONObject detail(StoreOrder o) {
        long now = System.currentTimeMillis();
        int status = statusOf(o, now);
        JSONObject d = new JSONObject(true);
        d.put("mzOrderId", o.id);
        d.put("status", status);
        if (o.home) {
            d.put("areaName", data.getJSONObject("home").getString("areaName"));
            d.put("remainDataSize", remainingKb(o));
        } else {
            JSONObject loc = location(o.suite.getLongValue("locationId"));
            if (loc != null) {
                d.put("areaName", loc.getString("name"));
            }
            d.put("buyDays", o.amount);
        }
        d.put("amount", o.amount);
        d.put("payPrice", o.payPrice);
        if (o.esimId != null) {
            d.put("esimId", o.esimId);
        }
        d.put("isSupportRefund", status == 0 ? 1 : 0);
        d.put("purchaseTime", o.purchaseTime);
        if (o.expirationTime > 0) {
            d.put("expirationTime", o.expirationTime);
        }
        d.put("beginTime", o.beginTime);
        d.put("endTime", o.endTime);
        if (o.suite.containsKey("slotLimit")) {
            d.put("slotLimit", o.suite.get("slotLimit"));
        }
        d.put("dataPlan", dataPlan(o.suite));
        return d;
    }

    /** Paid orders of one kind (roaming or home), newest first; unpaid ones are not listed. */
    private synchronized JSONArray orderList(boolean home) {
        List<StoreOrder> list = new ArrayList<>();
        for (StoreOrder o : orders.values()) {
            if (o.home == home && o.status != 5 && o.status != 8) {
                list.add(o);
            }
        }
        Collections.reverse(list);
        JSONArray array = new JSONArray();
        for (StoreOrder o : list) {
            array.add(detail(o));
        }
        return array;
    }

    private synchronized String orderDetail(boolean home, String id) {
        if (isEmpty(id)) {
            return fail(400, "no order id");
        }
        StoreOrder o = find(home, id);
        return o == null ? fail(404, "no such order: " + id) : ok(detail(o));
    }

    private synchronized String activate(boolean home, String ids, String activeStatus) {
        if (isEmpty(ids)) {
            return fail(400, "no order id");
        }
        if (!"true".equals(activeStatus)) {
            return fail(400, "bad activeStatus: " + activeStatus);
        }
        long now = System.currentTimeMillis();
        JSONObject value = null;
        for (String id : ids.split(",")) {
            StoreOrder o = find(home, id);
            if (o == null) {
                return fail(404, "no such order: " + id);
            }
            int status = statusOf(o, now);
            if (status != 0 && status != 1) {
                return fail(409, "order " + id + " can't be activated in status " + status);
            }
            if (status == 0) {
                o.status = 1;
                o.beginTime = now;
                o.endTime = home ? monthEnd(now, o.suite.getIntValue("subType") == 1 ? 1 : 2)
                        : now + o.amount * DAY;
            }
            value = new JSONObject(true);
            value.put("status", o.status);
            value.put("beginTime", o.beginTime);
            value.put("endTime", o.endTime);
        }
        return ok(value);
    }

    /** One second before the first of the month that is months ahead of time's month. */
    private static long monthEnd(long time, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis() - 1000;
    }

    /** Only a paid order that is not activated yet can be refunded; it becomes refunding (7). */
    private synchronized String refund(boolean home, String id) {
        if (isEmpty(id)) {
            return fail(400, "no order id");
        }
        StoreOrder o = find(home, id);
        if (o == null) {
            return fail(404, "no such order: " + id);
        }
        int status = statusOf(o, System.currentTimeMillis());
        if (status != 0) {
            return fail(409, "order " + id + " can't be refunded in status " + status);
        }
        o.status = 7;
        JSONObject value = new JSONObject(true);
        value.put("mzOrderId", o.id);
        value.put("status", o.status);
        return ok(value);
    }

    /** The app says an order is over: success when the server's own times agree. */
    private synchronized String notifyExpire(String id) {
        StoreOrder o = find(false, id);
        int status = o == null ? -1 : statusOf(o, System.currentTimeMillis());
        boolean over = status == 2 || status == 3;
        JSONObject value = new JSONObject();
        value.put("success", over);
        return ok(value);
    }

    // ---- SIM data ----

    /**
     * The profile of a paid, live order, made once per order; its Ki and OPc are sent encrypted
     * with the card service's public key of this request.
     */
    private synchronized String simInfo(boolean home, String id, String rsaPublic) {
        if (isEmpty(id)) {
            return fail(400, "no order id");
        }
        StoreOrder o = find(home, id);
        if (o == null) {
            return fail(404, "no such order: " + id);
        }
        int status = statusOf(o, System.currentTimeMillis());
        if (status != 0 && status != 1) {
            return fail(409, status == 5 ? "order " + id + " is not paid" : "order " + id + " is over");
        }
        PublicKey key = SimCards.readPublicKey(rsaPublic);
        if (key == null) {
            return fail(400, "no usable rsaPublic");
        }
        JSONObject cp = cp(o.suite.getIntValue("cpId"));
        if (o.card == null) {
            o.card = cards.issue(cp.getIntValue("cpId"), cp.getString("hplmn"));
        }
        JSONArray plmns = home ? data.getJSONObject("home").getJSONArray("plmns")
                : location(o.suite.getLongValue("locationId")).getJSONArray("plmns");
        JSONObject value = new JSONObject(true);
        value.put("purchaseTime", o.purchaseTime);
        value.put("expirationTime", o.endTime > 0 ? o.endTime : o.expirationTime);
        value.put("cpId", o.card.cpId);
        value.put("dataPlanId", String.valueOf(o.suite.get("id")));
        try {
            value.put("imsiResource", resource(o.card, cp, plmns, key));
        } catch (GeneralSecurityException e) {
            return fail(400, "rsaPublic: " + e.getMessage());
        }
        return ok(value);
    }

    /** The imsiResource the parser reads; plmn entries are "<plmn> <rat> <oplmn>;<oplmn>". */
    private static JSONObject resource(SimCards.Card card, JSONObject cp, JSONArray plmns, PublicKey key)
            throws GeneralSecurityException {
        JSONObject r = new JSONObject(true);
        r.put("cpId", card.cpId);
        r.put("imsi", card.imsi);
        r.put("iccid", card.iccid);
        r.put("msisdn", card.msisdn);
        r.put("ki", SimCards.encrypt(card.ki, key));
        r.put("opc", SimCards.encrypt(card.opc, key));
        r.put("apn", cp.getString("apn"));
        r.put("spn", cp.getString("spn"));
        r.put("simType", "usim");
        r.put("fplmn", new JSONArray());
        JSONArray entries = new JSONArray();
        StringBuilder others = new StringBuilder();
        for (int i = 1; i < plmns.size(); i++) {
            others.append(i > 1 ? ";" : "").append(plmns.getString(i));
        }
        entries.add(plmns.getString(0) + " 3" + (others.length() > 0 ? " " + others : ""));
        r.put("plmn", entries);
        return r;
    }

    private String trialData(String rsaPublic) {
        PublicKey key = SimCards.readPublicKey(rsaPublic);
        if (key == null) {
            return fail(400, "no usable rsaPublic");
        }
        JSONObject trial = data.getJSONObject("trial");
        JSONObject cp = cp(trial.getIntValue("cpId"));
        JSONArray plmns = location(trial.getLongValue("locationId")).getJSONArray("plmns");
        JSONObject value = new JSONObject(true);
        value.put("version", trial.getIntValue("version"));
        value.put("endTime", trialEnd);
        value.put("useTime", trial.getIntValue("useTime"));
        value.put("rate", trial.getIntValue("rate"));
        value.put("locationIds", trial.getString("locationIds"));
        value.put("activateElapsedTime", trial.getIntValue("activateElapsedTime"));
        value.put("appWhiteList", trial.getJSONArray("appWhiteList"));
        JSONArray resources = new JSONArray();
        try {
            for (SimCards.Card card : trialCards) {
                resources.add(resource(card, cp, plmns, key));
            }
        } catch (GeneralSecurityException e) {
            return fail(400, "rsaPublic: " + e.getMessage());
        }
        value.put("resourceList", resources);
        return ok(value);
    }

    /** updateStatus 1 when the app's trial data is older than the server's, else 0. */
    private String trialUpdate(String rVersion) {
        int version;
        try {
            version = Integer.parseInt(rVersion.trim());
        } catch (RuntimeException e) {
            return fail(400, "bad rVersion: " + rVersion);
        }
        JSONObject value = new JSONObject(true);
        value.put("updateStatus", version < data.getJSONObject("trial").getIntValue("version") ? 1 : 0);
        value.put("updateTime", System.currentTimeMillis() + DAY);
        return ok(value);
    }

    private synchronized String lpaInfo(String id) {
        StoreOrder o = find(true, id);
        if (o == null) {
            return fail(404, "no such order: " + id);
        }
        int status = statusOf(o, System.currentTimeMillis());
        if (status != 0 && status != 1) {
            return fail(409, "order " + id + " has no profile in status " + status);
        }
        if (o.matchingId == null) {
            o.matchingId = "M" + Long.toHexString(Long.parseLong(o.id) * 7919L).toUpperCase();
            o.confirmCode = String.valueOf(100000 + (Long.parseLong(o.id) * 31L) % 900000);
        }
        JSONObject value = new JSONObject(true);
        value.put("matchingId", o.matchingId);
        value.put("confirmCode", o.confirmCode);
        return ok(value);
    }

    // ---- the app's release (update server) ----

    /** The latest release as the update check gets it, with the address of its package. */
    private synchronized JSONObject release() {
        JSONObject value = new JSONObject(true);
        value.putAll(data.getJSONObject("release"));
        value.put("url", baseUrl + RELEASE_PATH + value.remove("file"));
        return value;
    }

    /** Serves another release: the given fields (e.g. versionCode, versionName, md5) replace store.json's. */
    public synchronized void setRelease(JSONObject fields) {
        data.getJSONObject("release").putAll(fields);
    }

    /** A file beside store.json. */
    private static byte[] dataFile(String name) throws IOException {
        try (InputStream in = StoreServer.class.getResourceAsStream(name)) {
            if (in != null) {
                return readAll(in);
            }
        }
        return Files.readAllBytes(new File(new File(DATA_FILE).getParentFile(), name).toPath());
    }

    // ---- remaining data (KB) ----

    private static long remainingKb(StoreOrder o) {
        return o.suite.getLongValue("totalDataSize") * 1024;
    }

    /**
     * balanceTotal1 sums the live home-data orders, balanceTotal<esimId> is each live IoT order;
     * orderBalanceList has every live home order.
     */
    private synchronized JSONObject balance() {
        long now = System.currentTimeMillis();
        long total = 0;
        JSONObject totals = new JSONObject(true);
        JSONArray perOrder = new JSONArray();
        for (StoreOrder o : orders.values()) {
            int status = statusOf(o, now);
            if (!o.home || (status != 0 && status != 1)) {
                continue;
            }
            if (o.esimId != null) {
                totals.put("balanceTotal" + o.esimId, remainingKb(o));
            } else {
                total += remainingKb(o);
            }
            JSONObject b = new JSONObject(true);
            b.put("mzOrderId", o.id);
            b.put("balance", remainingKb(o));
            perOrder.add(b);
        }
        totals.put("balanceTotal1", total);
        JSONObject value = new JSONObject(true);
        value.put("balanceLastMonth", 0);
        value.put("balanceTotalMap", totals);
        value.put("orderBalanceList", perOrder);
        return value;
    }

    // ---- uploads ----

    private synchronized String upload(Map<String, String> f) {
        if (isEmpty(f.get("info")) && isEmpty(f.get("log"))) {
            return fail(400, "nothing to upload");
        }
        uploads.add(Collections.unmodifiableMap(new HashMap<>(f)));
        return ok(true);
    }

    // ---- real name ----

    /** Keeps the real-name upload: the name, ID number and three photos (JPEG, Base64) it must hold. */
    private synchronized String uploadRealName(Map<String, String> f) {
        for (String key : new String[] {"name", "idNumber", "frontPic", "backPic", "handPic"}) {
            if (isEmpty(f.get(key))) {
                return fail(400, "no " + key);
            }
        }
        realName = Collections.unmodifiableMap(new HashMap<>(f));
        return ok(null);
    }

    /** The real-name upload kept (form fields), or null before one. */
    public synchronized Map<String, String> realName() {
        return realName;
    }

    /** Authenticated (status 2, the name masked) once an upload is kept; store.json's "identity" before. */
    private synchronized JSONObject identity() {
        if (realName == null) {
            return data.getJSONObject("identity");
        }
        JSONObject value = new JSONObject(true);
        value.put("status", 2);
        value.put("name", realName.get("name").charAt(0) + "**");
        return value;
    }

    // ---- Weex pages and icons ----

    /**
     * "version_info" lists the pages as JsPageManager reads them, "JsPage@<id>=<version>,<name>";
     * "<name>.creator.js" is that page's bundle; "iot_sim_read_blacklist" (on cdn.example, same
     * path) lists the apps that may not read an IoT SIM, one package a line. Null for anything else.
     */
    private String page(String file) {
        StringBuilder sb = new StringBuilder();
        for (Object p : data.getJSONArray("pages")) {
            JSONObject page = (JSONObject) p;
            String name = page.getString("name");
            int version = page.getIntValue("version");
            if ("version_info".equals(file)) {
                sb.append("JsPage@").append(page.get("id")).append('=').append(version).append(',')
                        .append(name).append('\n');
            } else if (file.equals(name + ".creator.js")) {
                return "// Weex page bundle \"" + name + "\", version " + version + "\n"
                        + "define('@weex-component/" + name + "', function (require, exports, module) {\n"
                        + "  module.exports = { data: function () { return { page: '" + name + "', version: "
                        + version + " } } }\n"
                        + "})\n"
                        + "bootstrap('@weex-component/" + name + "')\n";
            }
        }
        if ("iot_sim_read_blacklist".equals(file)) {
            for (Object pkg : data.getJSONArray("iotReadBlacklist")) {
                sb.append(pkg).append('\n');
            }
            return sb.toString();
        }
        return "version_info".equals(file) ? sb.toString() : null;
    }

    // ---- recharge pages ----

    /**
     * The data or phone-bill recharge page: sets its title, shows the network state the container
     * gives back, and its button asks the container for a toast.
     */
    private static String rechargePage(boolean data) {
        String title = data ? "流量充值" : "话费充值";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n"
                + "<body><h1>" + title + "</h1><p id=\"net\">…</p>\n"
                + "<button onclick=\"call('toast', {toastString: '" + title + "'})\">" + title + "</button>\n"
                + "<script>\n"
                + "function call(method, args) { if (window.androidJs) androidJs.invoke(method, JSON.stringify(args)); }\n"
                + "function onNetwork(up) { document.getElementById('net').textContent = up == 'true' ? '网络已连接' : '无网络'; }\n"
                + "call('setTitle', {title: '" + title + "'});\n"
                + "call('isNetworkAvailable', {callback: 'onNetwork'});\n"
                + "</script></body></html>\n";
    }

    /** A 48×48 PNG of one solid colour picked from the area id, as the area's placeholder logo. */
    private static byte[] icon(String name) throws IOException {
        int size = 48;
        int rgb = 0x406080 + (name.hashCode() & 0x3F3F3F) * 2;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 0xFF);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(zipped)) {
            z.write(raw.toByteArray());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = body.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
