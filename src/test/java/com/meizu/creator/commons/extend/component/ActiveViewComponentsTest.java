/*
 * Builds the components registered for active views and for the slider. Each is looked up by name,
 * constructed reflectively with the page instance and given a host view inside a sized
 * FrameLayout. It is then given properties through its annotated setters. A package zip written
 * into a temporary folder is served from a loopback HTTP server on a free port, so downloads need
 * no outside network. Events the components send to the page are recorded in order with their
 * data. Tests poll until downloading and rendering are done before asserting.
 */
package com.meizu.creator.commons.extend.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.creator.commons.SDKEngine;
import com.meizu.creator.commons.extend.component.view.FmSliderView;
import com.meizu.flyme.activeview.views.ActiveView;
import com.meizu.flyme.activeview.views.TestPackages;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The Weex components that show packages, made and given their properties the way the renderer
 * does for a page's script, with the package served over HTTP on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveViewComponentsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String packageUrl;
    private Activity activity;
    private WXSDKInstance page;
    /**
     * Event types and their data are appended together, so the same index in both lists belongs to
     * one event.
     */
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, Object>> eventData = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The zip bytes are read once and sent in full for every request to the package path.
        final byte[] zip = Files.readAllBytes(TestPackages.writePackage(folder.getRoot(), "scene.act",
                TestPackages.DATA_JSON).toPath());
        // Port 0 lets the system pick a free port; the actual port is read back after start to
        // build the package URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/scene.act", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/zip");
            // The length is given up front, so the response has a fixed Content-Length instead of
            // chunked encoding.
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        server.start();
        packageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/scene.act";

        // Robolectric's choreographer is paused before the engine and views are created, so frame
        // callbacks do not run by themselves.
        ShadowChoreographer.setPaused(true);
        SDKEngine.initialize(RuntimeEnvironment.getApplication(), new InitConfig.Builder().build());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new WXSDKInstance(activity);
        // Callbacks and global events are ignored; only component events are recorded for the
        // assertions.
        page.setJSReceiver(new WXSDKInstance.JSReceiver() {
            @Override
            public void onCallback(String callbackId, Object data, boolean keepAlive) {
            }

            @Override
            public void onEvent(String ref, String type, Map<String, Object> data) {
                events.add(type);
                eventData.add(data);
            }

            @Override
            public void onGlobalEvent(String eventName, Map<String, Object> params) {
            }
        });
    }

    @After
    public void tearDown() {
        // Stops the server immediately, with no delay for exchanges still open.
        server.stop(0);
    }

    /** The component registered under the name, with its view on the activity's screen. */
    private WXComponent create(String name, int width, int height) throws Exception {
        Class<? extends WXComponent> type = WXSDKEngine.getComponentClass(name);
        // Built through the three-argument constructor with an empty dom object and no parent
        // container.
        WXComponent component = type.getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class)
                .newInstance(page, new WXDomObject(), null);
        component.createView();
        FrameLayout root = new FrameLayout(activity);
        // A fixed size gives the host view real bounds for layout, 540 by 300 pixels in both
        // tests.
        root.addView(component.getHostView(), new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        // Advancing the main looper by 100 ms lets posted layout and attach work run before the
        // component is returned.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        return component;
    }

    /** Sets a property as the renderer does: through the method that declares its name. */
    private static void setProperty(WXComponent component, String name, Object value) throws Exception {
        // getMethods covers public methods, inherited ones included; the first whose annotation
        // name matches is invoked with the value as its only argument.
        for (Method method : component.getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                method.invoke(component, value);
                return;
            }
        }
        // An unknown property name fails the test instead of being skipped silently.
        throw new AssertionError("no property " + name);
    }

    @Test
    public void activeViewComponentShowsDownloadedPackage() throws Exception {
        WXComponent component = create(SDKEngine.COMPONENT_ACTIVE_VIEW, 540, 300);
        final ActiveView activeView = (ActiveView) component.getHostView();

        setProperty(component, "act", packageUrl);

        // Waits until the title view exists, the right-hand image has a drawable and at least five
        // events have arrived, so parsing, image loading and event delivery have all finished.
        assertTrue(TestPackages.waitFor(() -> activeView.getItemViewById("title") != null
                && ((ImageView) activeView.getItemViewById("right")).getDrawable() != null
                && events.size() >= 5));
        assertEquals("Roaming", ((TextView) activeView.getItemViewById("title")).getText().toString());
        // The first recorded event must be updateFinish, ahead of any other event from the
        // component.
        assertEquals("updateFinish", events.get(0));

        // Stopping from the script leaves the tween at its end.
        setProperty(component, "animationStatus", -2);
        View left = activeView.getItemViewById("left");
        assertEquals(0f, left.getAlpha(), 0.001f);
        assertEquals(100f, left.getTranslationX(), 0.001f);
    }

    @Test
    public void sliderShowsLocalImageAndPackagePages() throws Exception {
        WXComponent component = create(SDKEngine.COMPONENT_SLIDER, 540, 300);
        final FmSliderView slider = (FmSliderView) component.getHostView();

        setProperty(component, "data", new ArrayList<>(Arrays.asList("local:///ic_app.png", packageUrl)));
        // Lets the slider build its pages from the new data before the pager's children are
        // inspected.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);

        ViewGroup pager = slider.getBannerView();
        assertEquals(2, slider.getBannerView().getBannerAdapter().getCount());
        final List<ActiveView> activeViews = new ArrayList<>();
        ImageView localPage = null;
        // Pages are told apart by view type, the package page as an ActiveView and the local image
        // as an ImageView; only pages currently attached to the pager are seen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof ActiveView) {
                activeViews.add((ActiveView) child);
            } else if (child instanceof ImageView) {
                localPage = (ImageView) child;
            }
        }
        assertNotNull(localPage);
        assertNotNull(localPage.getDrawable());
        assertTrue(!activeViews.isEmpty());
        // Only the first active view is waited on and checked against the served package URL.
        assertTrue(TestPackages.waitFor(() -> activeViews.get(0).getItemViewById("title") != null));
        assertEquals(packageUrl, activeViews.get(0).getUrl());
        // The loaded page tints the gradient behind the slider.
        final View gradient = slider.findViewById(com.meizu.creator.commons.R.id.mz_banner_view_gradient_bg);
        assertTrue(TestPackages.waitFor(() -> gradient.getBackground().getColorFilter() != null));
        // A failed step would have been shown as an error toast.
        assertNull(ShadowToast.getLatestToast());

        // Clicking the local page must make the last recorded event itemclick, with position 0 in
        // its data.
        localPage.performClick();
        assertEquals("itemclick", events.get(events.size() - 1));
        assertEquals(0, eventData.get(eventData.size() - 1).get("position"));
    }
}
