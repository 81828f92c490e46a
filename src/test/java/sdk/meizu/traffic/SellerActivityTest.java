/*
 * Robolectric tests drive SellerActivity from its start: each builds a plain host activity, passes
 * two pages with the "store" channel to c.a, and launches SellerActivity from the intent the host
 * recorded. The first test checks the tabs in the action bar, that the selected tab and the pager
 * position follow each other both ways, and where a back press goes. The second test checks that a
 * page calling startPageWithCallback through androidJs opens SingleSellerActivity, and that the
 * result of that activity reaches the named JavaScript callback. After each step that changes the
 * UI, RechargePagesTest.idle runs before the next assertion.
 */
package sdk.meizu.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.meizu.hybrid.method.JsToAndroidBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import sdk.meizu.traffic.ui.SellerActivity;
import sdk.meizu.traffic.ui.SingleSellerActivity;

/** Two recharge pages open as tabs of SellerActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SellerActivityTest {

    @Test
    public void twoPagesBecomeTabsThatMoveThePager() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        c.a(host, new a_2[] {a_2.a(app, "store", ""), a_2.b(app, "store", "")});
        // Robolectric starts nothing here: the host's shadow only records the intent, and this
        // line reads it back.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(SellerActivity.class.getName(), intent.getComponent().getClassName());

        // The recorded intent is replayed into a new SellerActivity, so its extras reach the
        // activity the way a real start would deliver them.
        SellerActivity activity = Robolectric.buildActivity(SellerActivity.class, intent).setup().get();
        RechargePagesTest.idle();
        flyme.support.v7.app.DecorActionBar actionBar = (flyme.support.v7.app.DecorActionBar) activity.getSupportActionBar();
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, actionBar.getNavigationMode());
        assertEquals(2, actionBar.getTabContainer().getTabViewCount());
        assertEquals("流量充值", actionBar.getTabAt(0).getText().toString());
        assertEquals("话费充值", actionBar.getTabAt(1).getText().toString());
        assertEquals("充值中心", actionBar.getTitle().toString());

        ViewPager pager = (ViewPager) activity.findViewById(com.meizu.hybrid.ResourceIds.ViewIds.fragment_container);
        assertEquals(0, pager.getCurrentItem());
        // Selecting tab 1 must move the pager to item 1; the opposite direction, pager to tab, is
        // checked below.
        actionBar.selectTab(actionBar.getTabAt(1));
        RechargePagesTest.idle();
        assertEquals(1, pager.getCurrentItem());

        // The pager's last child is taken as the page of tab 1. Its WebView should have loaded
        // URL_BUY_TEL with the channel added as a query.
        WebView page = RechargePagesTest.findWebView(pager.getChildAt(pager.getChildCount() - 1));
        assertNotNull(page);
        assertEquals(a_2.URL_BUY_TEL + "?channel=store", shadowOf(page).getLastLoadedUrl());

        pager.setCurrentItem(0);
        RechargePagesTest.idle();
        assertEquals(0, actionBar.getSelectedTabPosition());

        // Back goes to the page first when it listens for it, else it closes the tabs.
        WebView current = RechargePagesTest.findWebView(
                activity.getSupportFragmentManager().getFragments().get(0).getView());
        // Robolectric loads no page, so the test signals that the page has finished by hand before
        // the page registers its back listener through the bridge.
        shadowOf(current).getWebViewClient().onPageFinished(current, shadowOf(current).getLastLoadedUrl());
        ((JsToAndroidBridge) shadowOf(current).getJavascriptInterface("androidJs"))
                .invoke("addBackPressedListener", "{\"callback\":\"onBack\"}");
        RechargePagesTest.idle();
        // Tab 0's page has registered a listener, so back keeps the activity open and evaluates
        // window["onBack"]() instead.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(current).getLastEvaluatedJavascript().contains("window[\"onBack\"]()"));
        pager.setCurrentItem(1);
        RechargePagesTest.idle();
        // Tab 1's page registered no listener, so the same back press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageStartedInPlaceOpensItsPageActivityWhoseResultAnswersTheCallback() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        c.a(host, new a_2[] {a_2.a(app, "store", ""), a_2.b(app, "store", "")});
        SellerActivity activity = Robolectric.buildActivity(SellerActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        RechargePagesTest.idle();
        WebView page = RechargePagesTest.findWebView(
                activity.getSupportFragmentManager().getFragments().get(0).getView());
        ((JsToAndroidBridge) shadowOf(page).getJavascriptInterface("androidJs")).invoke("startPageWithCallback",
                "{\"url\":\"traffic/next.html\",\"start_type\":\"0\",\"display\":{\"title\":\"Next\"},\"callback\":\"onNext\"}");
        RechargePagesTest.idle();

        // The request had a url, a start_type of "0", a display and a callback but no data, so the
        // started intent is expected to carry "{}" as its data.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleSellerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("traffic/next.html", next.getStringExtra("url"));
        assertEquals("{}", next.getStringExtra("data"));
        assertTrue(next.getStringExtra("display").contains("Next"));
        // receiveResult delivers the result as if SingleSellerActivity had finished with
        // RESULT_OK. Its result_data string becomes the argument passed to onNext unchanged.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("result_data", "{\"paid\":1}"));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("window[\"onNext\"]({\"paid\":1})"));
    }
}
