/*
 * Opens SingleSellerActivity on recharge pages under Robolectric with a simulated network and
 * checks HybridView's fallback views. Offline, no page loads and a settings view shows; once the
 * network is back, its click loads the page. A load error shows a refresh view whose click
 * reloads. Network state is set through the shadow ConnectivityManager, and fallback views are
 * found by their text.
 */
package sdk.meizu.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meizu.hybrid.ResourceIds;
import com.meizu.hybrid.ui.HybridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import sdk.meizu.traffic.ui.SingleSellerActivity;

/** A recharge page without network: the no-network view, its retry, and a failed load. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HybridPageNetworkTest {

    /**
     * Searches depth-first in child order and returns the first HybridView found, or null.
     */
    private static HybridView findHybridView(View view) {
        if (view instanceof HybridView) {
            return (HybridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HybridView found = findHybridView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible child of the hybrid view that shows this text. */
    private static View shownWithText(HybridView hybridView, int textId) {
        // Only direct children are checked. A matching child that is not VISIBLE yields null,
        // which the tests use to assert the view has been hidden.
        String text = hybridView.getContext().getString(textId);
        for (int i = 0; i < hybridView.getChildCount(); i++) {
            View child = hybridView.getChildAt(i);
            if (child instanceof android.widget.TextView && text.equals(((android.widget.TextView) child).getText().toString())) {
                return child.getVisibility() == View.VISIBLE ? child : null;
            }
        }
        return null;
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected gives an active Wi-Fi network. Disconnected sets no active network at all,
        // which is how the offline case is modelled.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void noNetworkViewOpensSettingsThenRetriesOnceOnline() {
        Application app = RuntimeEnvironment.getApplication();
        // The network is off before the activity is built, so the page's first load happens
        // offline.
        setNetwork(false);
        Intent intent = SingleSellerActivity.createIntent(app, a_2.a(app, "store", "").page, true);
        SingleSellerActivity activity = Robolectric.buildActivity(SingleSellerActivity.class, intent).setup().get();
        RechargePagesTest.idle();
        HybridView hybridView = findHybridView(activity.getWindow().getDecorView());
        WebView webView = hybridView.getWebView();
        // Offline, the web view has not been asked to load any URL.
        assertNull(shadowOf(webView).getLastLoadedUrl());

        View noNetwork = shownWithText(hybridView, ResourceIds.StringResources.hybrid_no_network_to_setting);
        // This first click, still offline, only opens the system settings screen.
        noNetwork.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());

        setNetwork(true);
        // The same click once online loads the page URL with the channel as its query and hides
        // the no-network view.
        noNetwork.performClick();
        RechargePagesTest.idle();
        assertEquals(a_2.URL_BUY_DATA + "?channel=store", shadowOf(webView).getLastLoadedUrl());
        assertNull(shownWithText(hybridView, ResourceIds.StringResources.hybrid_no_network_to_setting));
    }

    @Test
    public void failedLoadShowsErrorViewWhoseClickReloads() {
        Application app = RuntimeEnvironment.getApplication();
        setNetwork(true);
        Intent intent = SingleSellerActivity.createIntent(app, a_2.b(app, "store", "").page, true);
        SingleSellerActivity activity = Robolectric.buildActivity(SingleSellerActivity.class, intent).setup().get();
        RechargePagesTest.idle();
        HybridView hybridView = findHybridView(activity.getWindow().getDecorView());
        WebView webView = hybridView.getWebView();
        String url = a_2.URL_BUY_TEL + "?channel=store";

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error arrives before onPageFinished, so that
        // finish leaves the page counted as not loaded and the refresh view shown.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", url);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        RechargePagesTest.idle();
        View error = shownWithText(hybridView, ResourceIds.StringResources.hybrid_network_error_to_refresh);
        assertTrue(error != null && !hybridView.isPageLoaded());

        // Clicking clears the web view. The next onPageFinished, with no error before it, marks
        // the page loaded and hides the refresh view.
        error.performClick();
        RechargePagesTest.idle();
        assertTrue(shadowOf(webView).wasClearViewCalled());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertTrue(hybridView.isPageLoaded());
        assertNull(shownWithText(hybridView, ResourceIds.StringResources.hybrid_network_error_to_refresh));
    }
}
