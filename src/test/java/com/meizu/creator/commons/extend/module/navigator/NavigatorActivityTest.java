/*
 * Opens a Weex page through NavigatorActivity under Robolectric and checks what the launch data's
 * theme and the page load do to its toolbar, status bar, content container and retry view. setUp
 * initialises the SDK before each test with an HTTP adapter that answers every bundle request at
 * once from the shared bundleStatus field and appends each requested URL to fetched. A test
 * therefore sets bundleStatus before open(), or between loads, to choose whether the bundle
 * arrives, and reads fetched afterwards to see what was requested and how often. launchData builds
 * the JSON that open() puts in the intent; one test hands the same data to WXUiRenderActivity
 * instead.
 */
package com.meizu.creator.commons.extend.module.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.alnovia.roamingpay.ui.weexui.WXUiRenderActivity;
import com.meizu.common.widget.EmptyView;
import com.meizu.creator.commons.R;
import com.meizu.creator.commons.SDKEngine;
import com.taobao.weex.InitConfig;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A Weex page opened the way the app opens one: NavigatorActivity with the launch data in its
 * intent, its presenter applying the theme, and CreatorFragment rendering the bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorActivityTest {
    /**
     * Serves as the launch data's url and as the URL the first bundle request must carry.
     */
    private static final String PAGE = "https://res.example/resources/mcard/f8/native/personal.creator.js";
    private Application app;
    /**
     * Requested URLs in arrival order; JUnit makes a new test instance per test, so each test
     * starts with an empty list.
     */
    private final List<String> fetched = new ArrayList<>();
    /**
     * The adapter reads this when each request arrives, not when it is built, so a change between
     * the first load and a retry takes effect.
     */
    private String bundleStatus = "200";

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Answers inside sendRequest itself, with no thread or delay, by calling onHttpFinish
        // before returning.
        IWXHttpAdapter host = new IWXHttpAdapter() {
            @Override
            public void sendRequest(WXRequest request, OnHttpListener listener) {
                fetched.add(request.url);
                WXResponse response = new WXResponse();
                response.statusCode = bundleStatus;
                // Only status "200" gets a body; any other status gets null data, which the retry
                // test uses to make the first load fail.
                response.originalData = "200".equals(bundleStatus) ? "// page script".getBytes() : null;
                listener.onHttpFinish(response);
            }
        };
        // Runs before every test, so the adapter in use closes over the current test's fetched
        // list and bundleStatus.
        SDKEngine.initialize(app, new InitConfig.Builder().a(host).build());
    }

    /**
     * Builds the JSON that both activities read from the "extra_launcher_app_data" extra; only the
     * action bar's hide flag varies between calls.
     */
    private static String launchData(boolean hideBar) {
        JSONObject actionBar = new JSONObject();
        actionBar.put("hide", hideBar);
        actionBar.put("back", true);
        actionBar.put("backgroundColor", "#ffffff");
        actionBar.put("textColor", "#99000000");
        actionBar.put("text", "个人中心");
        JSONObject statusBar = new JSONObject();
        statusBar.put("transparent", true);
        JSONObject theme = new JSONObject();
        theme.put("statusBar", statusBar);
        theme.put("actionBar", actionBar);
        JSONObject data = new JSONObject();
        data.put("url", PAGE);
        data.put("target", "com.alnovia.roamingpay");
        data.put("params", "");
        data.put("theme", theme);
        return data.toJSONString();
    }

    /**
     * setup() runs the activity through create, start and resume, so its views and the first page
     * load exist when it returns.
     */
    private NavigatorActivity open(boolean hideBar) {
        Intent intent = new Intent(app, NavigatorActivity.class).putExtra("extra_launcher_app_data", launchData(hideBar));
        return Robolectric.buildActivity(NavigatorActivity.class, intent).setup().get();
    }

    @Test
    public void themeOfTheLaunchDataStylesTheToolbar() {
        NavigatorActivity activity = open(false);

        android.widget.Toolbar toolbar = activity.findViewById(R.id.navigator_toolbar);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("个人中心", toolbar.getTitle().toString());
        // The "#ffffff" backgroundColor from the launch data becomes an opaque white
        // ColorDrawable.
        assertEquals(Color.WHITE, ((ColorDrawable) toolbar.getBackground()).getColor());
        // A navigation icon is expected because the launch data sets back to true.
        assertNotNull(toolbar.getNavigationIcon());
        // statusBar.transparent in the launch data turns into a transparent window status bar
        // colour.
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void weexScreenHasThePagesToolbarAsItsOnlyBar() {
        Intent intent = new Intent(app, WXUiRenderActivity.class).putExtra("extra_launcher_app_data", launchData(false));
        WXUiRenderActivity activity = Robolectric.buildActivity(WXUiRenderActivity.class, intent).setup().get();

        assertEquals("个人中心", activity.getSupportActionBar().getTitle().toString());
        // The title is reached through the support action bar, and this checks that the appcompat
        // action bar container is absent from the view tree.
        assertNull(activity.findViewById(flyme.support.v7.appcompat.R.id.action_bar_container));
    }

    @Test
    public void hiddenActionBarHidesTheToolbar() {
        NavigatorActivity activity = open(true);

        // A hidden bar is expected to be GONE, taking no space, rather than INVISIBLE.
        assertEquals(View.GONE, activity.findViewById(R.id.navigator_toolbar).getVisibility());
    }

    @Test
    public void pageBundleRendersIntoTheContainer() {
        NavigatorActivity activity = open(false);

        assertEquals(PAGE, fetched.get(0));
        // With status 200 the content container shows and the empty view is GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mz_fragment_navigator_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mz_fragment_navigator_empty_view).getVisibility());
    }

    @Test
    public void failedBundleShowsTheRetryViewWhichReloadsThePage() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is in place before the activity opens, so the failure that
        // follows comes from the 404 bundle alone.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        bundleStatus = "404";
        NavigatorActivity activity = open(false);

        EmptyView retry = activity.findViewById(R.id.mz_fragment_navigator_empty_view);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(app.getString(R.string.navigator_loading_exception_text), retry.getTitle().toString());
        // On failure the container is INVISIBLE, not GONE, while the retry view covers it.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mz_fragment_navigator_container).getVisibility());

        // Reset before the click so the reload receives a body.
        bundleStatus = "200";
        retry.performClick();

        // Two requests in total: the failed first load and the reload started by the click.
        assertEquals(2, fetched.size());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mz_fragment_navigator_container).getVisibility());
    }
}
