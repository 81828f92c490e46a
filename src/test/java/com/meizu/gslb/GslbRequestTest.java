/*
 * Sends requests through GslbURLConnection and checks how the domain is turned into an ip. Before
 * each test two HttpServers start on loopback: a locate service that answers the domain named in
 * its form body with the ip in mLocateIp, signing the answer with a fresh RSA key, and a target
 * server serving "/hello". System properties point the library at the locate service and its
 * public key. Each test steers the answer through mLocateIp and mSignAnswer, then reads mLocated,
 * mTargetHits and mUsage, the property maps reported with each usage event. The first test swaps
 * in StoreServer's own locate service and key.
 */
package com.meizu.gslb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.Manifest;
import android.app.Application;

import com.alnovia.stubserver.StoreServer;
import com.meizu.gslb.urlconn.GslbExecutor;
import com.meizu.gslb.urlconn.GslbRequest;
import com.meizu.gslb.urlconn.GslbURLConnection;
import com.meizu.gslb.urlconn.Utils;
import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A request through GslbURLConnection: its domain is resolved by a locate service on this machine,
 * and the request reaches a server on this machine by the ip it gave.
 */
@RunWith(RobolectricTestRunner.class)
public class GslbRequestTest {
    private HttpServer mLocate;
    private HttpServer mTarget;
    /**
     * A new pair per test; the private half signs answers and the public half goes into
     * "gslb.locate.key".
     */
    private KeyPair mKeys;
    /** What the locate service answers for the domain; its "ip" is filled in per test. */
    private volatile String mLocateIp;
    /**
     * When false the signature is made over the body plus a trailing space, so it no longer
     * matches the body that is sent.
     */
    private volatile boolean mSignAnswer = true;
    /**
     * HttpServer handlers run on the server's own thread while the test thread reads these lists,
     * so they are copy-on-write and the two flags above are volatile.
     */
    private final List<String> mLocated = new CopyOnWriteArrayList<>();
    private final List<String> mTargetHits = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> mUsage = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        mKeys = generator.generateKeyPair();

        // Port 0 lets the system pick a free port; the chosen one is read back through
        // getAddress().getPort().
        mLocate = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mLocate.createContext("/interface/locate", exchange -> {
            String form = Utils.readString(exchange.getRequestBody());
            String name = null;
            // Reads the url-encoded form and keeps the decoded value of the name field;
            // substring(5) drops "name=". Without that field name stays null and "null" goes into
            // the answer.
            for (String pair : form.split("&")) {
                if (pair.startsWith("name=")) {
                    name = URLDecoder.decode(pair.substring(5), "UTF-8");
                }
            }
            mLocated.add(name);
            // One target, the test's ip, with expire 30.
            String body = "{\"code\":200,\"value\":{\"name\":\"" + name
                    + "\",\"expire\":30,\"targets\":[{\"ip\":\"" + mLocateIp + "\"}]}}";
            // The header is named "secrete" as written; it carries the Base64 signature over the
            // body's UTF-8 bytes.
            exchange.getResponseHeaders().add("secrete", sign(mSignAnswer ? body : body + " "));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mLocate.start();

        mTarget = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mTarget.createContext("/hello", exchange -> {
            mTargetHits.add(exchange.getRequestURI().getPath());
            byte[] bytes = "hi".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        mTarget.start();

        // Both properties are read from the environment of this test run and cleared again in
        // tearDown so later tests do not inherit them.
        System.setProperty("gslb.locate.url",
                "http://127.0.0.1:" + mLocate.getAddress().getPort() + "/interface/locate");
        System.setProperty("gslb.locate.key",
                Base64.getEncoder().encodeToString(mKeys.getPublic().getEncoded()));
        // READ_PHONE_STATE is granted to the Robolectric application before any manager is built.
        Shadows.shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // stop(0) closes the servers without waiting for exchanges in progress.
        mLocate.stop(0);
        mTarget.stop(0);
        System.clearProperty("gslb.locate.url");
        System.clearProperty("gslb.locate.key");
    }

    private String sign(String body) {
        try {
            // Signs with MD5withRSA over the exact UTF-8 bytes later sent, and Base64-encodes the
            // signature for the header.
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initSign(mKeys.getPrivate());
            signature.update(body.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            // Checked exceptions are wrapped so that sign() can be called from inside the handler
            // lambda.
            throw new AssertionError(e);
        }
    }

    /**
     * Only the host varies; the port is always the target server's, so whichever address the host
     * becomes, the request can land only there.
     */
    private String get(String host) throws Exception {
        return fetch("http://" + host + ":" + mTarget.getAddress().getPort() + "/hello");
    }

    private String fetch(String url) throws Exception {
        // A new manager per fetch; each reported properties map is copied into mUsage, which the
        // tests then inspect.
        GslbManager manager = new GslbManager(RuntimeEnvironment.getApplication(),
                new GslbExecutor(), (event, properties) -> mUsage.add(new HashMap<>(properties)));
        GslbURLConnection client = new GslbURLConnection(manager);
        HttpURLConnection connection = client.openConnection(new GslbRequest(url));
        // The status is asserted before the body is read, so a failed request stops the test here.
        assertEquals(200, connection.getResponseCode());
        return Utils.readString(connection.getInputStream());
    }

    @Test
    public void requestResolvesDomainThroughLocateAndReachesServerByIp() throws Exception {
        StoreServer server = StoreServer.start();
        try {
            // StoreServer's own locate url and key replace the ones set in setUp for this test
            // only.
            System.setProperty("gslb.locate.url", server.locateUrl());
            System.setProperty("gslb.locate.key", server.locateKey());
            int port = new URL(server.baseUrl()).getPort();

            // The domain has no DNS entry: only the ip from the locate service can reach the server.
            String body = fetch("http://roam.service.example:" + port + "/web/noauth/roam/hotlocations.do");
            assertTrue(body, body.contains("\"continentName\":\"Asia\""));
            // mLocated belongs to this class's locate service, which StoreServer's replaces here,
            // so it must stay empty.
            assertTrue(mLocated.isEmpty());
        } finally {
            // Stopped in finally so the server closes even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void wronglySignedLocateAnswerIsRefusedAndRequestGoesToItsOwnUrl() throws Exception {
        // The ip points at the reachable loopback target, so only refusing the answer keeps the
        // request away from it.
        mLocateIp = "127.0.0.1";
        mSignAnswer = false;

        try {
            get("store.gslb.test");
            fail("the ip of a wrongly signed answer was used");
        } catch (UnknownHostException expected) {
        }
        // Exactly one locate call was made, and its answer was not used.
        assertEquals(1, mLocated.size());
        assertTrue(mTargetHits.isEmpty());
    }

    @Test
    public void failingIpFallsBackToItsOwnUrl() throws Exception {
        mLocateIp = "127.0.0.2"; // a loopback address the server does not listen on

        assertEquals("hi", get("localhost"));
        assertTrue(mLocated.contains("localhost"));
        assertEquals(1, mTargetHits.size());
        // The last usage event reports the ip tried, the presence of an ip_exception entry and the
        // locate call's code 200.
        Map<String, String> usage = mUsage.get(mUsage.size() - 1);
        assertEquals("127.0.0.2", usage.get("convert_ip"));
        assertTrue(usage.containsKey("ip_exception"));
        assertEquals("200", usage.get("dns_code"));
    }
}
