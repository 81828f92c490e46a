/*
 * Drives each entry with an intent shaped as the system would send it, and judges the outcome only
 * by what the reached activity starts next: another activity or, for service links, a service.
 * launch is the shared path: the manifest picks the class, and Robolectric creates, starts and
 * resumes it with that intent. Links carry the BROWSABLE category so they match as links from a
 * browser would.
 */
package com.alnovia.roamingpay.userintent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alnovia.roamingpay.softsim.SoftSimAppService;
import com.alnovia.roamingpay.ui.RootActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ways into the app that the system starts: the launcher icon, the buy actions of the
 * notifications and the links, each found through the manifest as the system finds it.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolves the intent through the manifest, runs the activity it names and returns it.
     */
    private Activity launch(Intent intent) throws Exception {
        // resolveActivity returns null when no manifest filter matches, so a lost entry shows up
        // as a NullPointerException on the next line.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // asSubclass fails with ClassCastException if the resolved name is not an Activity.
        Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void launcherIconOpensEntranceWhichHandsOnToRoot() throws Exception {
        Activity entrance = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));

        assertTrue(entrance instanceof EntranceActivity);
        assertTrue(entrance.isFinishing());
        Intent next = shadowOf(entrance).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void buyActionsOpenRootWithTheirAction() throws Exception {
        // Both buy actions land on UserIntentActivity, which must pass its own action on to
        // RootActivity unchanged.
        for (String action : new String[] {"com.meizu.intent.action.TO_BUY_GLOBAL_DATA",
                "com.meizu.intent.action.TO_BUY_ROAMING_DATA_SUITES"}) {
            Activity entry = launch(new Intent(action));

            assertTrue(entry instanceof UserIntentActivity);
            Intent next = shadowOf(entry).getNextStartedActivity();
            assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(action, next.getAction());
        }
    }

    @Test
    public void linksOfTheAppHostRouteByPath() throws Exception {
        // A bare root path forwards with no action; adding the store query turns it into the
        // suites action.
        Intent root = shadowOf(launch(link("roamingpay://flyme/root"))).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), root.getComponent().getClassName());
        assertNull(root.getAction());

        Intent store = shadowOf(launch(link("roamingpay://flyme/root?store"))).getNextStartedActivity();
        assertEquals("com.meizu.intent.action.TO_BUY_ROAMING_DATA_SUITES", store.getAction());

        // The buy path gives roaming_type 0 and homebuy gives 1, each copying its query parameters
        // as string extras. The default of -1 proves the extra was set.
        Intent buy = shadowOf(launch(link("roamingpay://flyme/buy?region_id=12&region=Japan")))
                .getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(0, buy.getIntExtra("roaming_type", -1));
        assertEquals("12", buy.getStringExtra("region_id"));
        assertEquals("Japan", buy.getStringExtra("region"));

        Intent homeBuy = shadowOf(launch(link("roamingpay://flyme/homebuy?productId=P7")))
                .getNextStartedActivity();
        assertEquals(1, homeBuy.getIntExtra("roaming_type", -1));
        assertEquals("P7", homeBuy.getStringExtra("productId"));

        // The query value is URL-encoded, so %7B%7D must arrive decoded as {}, and the promo path
        // also sets view_promo.
        Intent promo = shadowOf(launch(link("roamingpay://flyme/promo?lunch_data=%7B%7D")))
                .getNextStartedActivity();
        assertTrue(promo.getBooleanExtra("view_promo", false));
        assertEquals("{}", promo.getStringExtra("lunch_data"));
    }

    @Test
    public void linkOfAnotherHostGoesToTheServiceAsItsStartAction() throws Exception {
        // With a host other than flyme, the host deactivate becomes the service's start_action,
        // orderId R1 is copied over and no_delay is set, while no activity is started and the
        // entry finishes.
        Activity entry = launch(link("roamingpay://deactivate?orderId=R1"));

        assertTrue(entry.isFinishing());
        assertNull(shadowOf(entry).getNextStartedActivity());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SoftSimAppService.class.getName(), service.getComponent().getClassName());
        assertEquals("deactivate", service.getStringExtra("start_action"));
        assertEquals("R1", service.getStringExtra("orderId"));
        assertTrue(service.getBooleanExtra("no_delay", false));
    }
}
