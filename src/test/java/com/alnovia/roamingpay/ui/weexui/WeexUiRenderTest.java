/*
 * Renders a page through the app's Weex setup against a loopback HTTP server. The server answers
 * any /native/ path with a short script and counts its hits. JsPageManager's host is pointed at
 * that server and a page registered under a name unique to the run, so no copy cached by an
 * earlier run can answer. The engine uses the app's HttpAdapter, so fetches pass through the page
 * cache. tearDown restores the base URL and page table.
 */
package com.alnovia.roamingpay.ui.weexui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.weexmanager.HttpAdapter;
import com.alnovia.weexmanager.ImageAdapter;
import com.alnovia.weexmanager.JsPageManager;
import com.meizu.creator.commons.SDKEngine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.InitConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The store page as the app renders it: the engine set up with the app's own adapters, the page
 * fetched from its server into the page cache, then rendered into the host container.
 */
@RunWith(RobolectricTestRunner.class)
public class WeexUiRenderTest {
    private HttpServer server;
    /**
     * Counts requests that reached the server, which shows the second render was not fetched.
     */
    private final AtomicInteger hits = new AtomicInteger();
    /**
     * Volatile because the test thread sets it and the server's handler thread reads it.
     */
    private volatile boolean cutShort;
    private String oldBase;
    private String page;
    private String url;
    private Activity activity;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/native/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                byte[] body = "// store page".getBytes("UTF-8");
                // Cut short, the connection drops after the headers and part of the page.
                exchange.sendResponseHeaders(200, cutShort ? body.length + 10 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        FlymeEnvironment.getInstance().init(app, false);
        SDKEngine.initialize(app, new InitConfig.Builder().a(new ImageAdapter()).a(new HttpAdapter()).build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        oldBase = JsPageManager.baseUrl;
        JsPageManager.updateHost("http://127.0.0.1:" + server.getAddress().getPort());
        // nanoTime makes the page name unique, so each test starts with nothing cached for it.
        page = "app" + System.nanoTime() + ".creator.js";
        // Registered as version 1; the test later announces version 2 for the same page.
        JsPageManager.setPagePath(1, page, 1);
        url = JsPageManager.getAppPath();
    }

    @After
    public void tearDown() {
        server.stop(0);
        JsPageManager.baseUrl = oldBase;
        JsPageManager.initPages();
    }

    /**
     * Starts a render and polls until the container gains a child, the render reports failure, or
     * ten seconds pass.
     */
    private WeexUiRender render(FrameLayout container) {
        WeexUiRender render = new WeexUiRender();
        render.loadAndRender(activity, container, url);
        long end = System.currentTimeMillis() + 10000;
        while (container.getChildCount() == 0 && !render.isRenderFailed()) {
            // Idling runs callbacks posted by the render, and the sleep gives the HTTP thread time
            // to answer.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return render;
    }

    @Test
    public void pageIsFetchedOnceThenRenderedFromTheCacheUntilANewVersionIsAnnounced() {
        FrameLayout first = new FrameLayout(activity);
        WeexUiRender render = render(first);
        assertFalse(render.isRenderFailed());
        assertEquals(1, first.getChildCount());
        assertEquals(1, hits.get());

        // With the server stopped, a successful second render can only come from the cached copy.
        server.stop(0);
        FrameLayout second = new FrameLayout(activity);
        assertFalse(render(second).isRenderFailed());
        assertEquals(1, second.getChildCount());

        // After version 2 is announced, the cached version 1 copy is not used, and with no server
        // the fetch fails, so nothing is rendered.
        JsPageManager.setPagePath(1, page, 2);
        FrameLayout third = new FrameLayout(activity);
        assertTrue(render(third).isRenderFailed());
        assertEquals(0, third.getChildCount());
    }

    @Test
    public void pageCutShortAfterItsHeadersIsARenderFailure() {
        cutShort = true;
        assertTrue(render(new FrameLayout(activity)).isRenderFailed());
    }
}
