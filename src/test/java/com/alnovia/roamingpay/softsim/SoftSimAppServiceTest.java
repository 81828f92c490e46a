package com.alnovia.roamingpay.softsim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.util.ShortcutUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SoftSimAppServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<SoftSimAppService> service;

    @After
    public void stop() throws Exception {
        // The service stays null if the test failed before starting it.
        if (service != null) {
            service.destroy();
        }
        // Turning the app off also turned its launcher entrance off, as if by the user; forget it.
        FlymeEnvironment.getAppContext().getSharedPreferences("rp_prefs", Context.MODE_PRIVATE).edit()
                .remove("rp_de_updated_by_user").remove("rp_de_user_closed").remove("rp_de_old_shortcut")
                .remove("shortcut_hint_type").remove("shortcut_hint_time").commit();
        // Both classes cache the enabled state in a static field, which would carry this test's
        // state into the next one. The field name must match exactly or the lookup throws.
        for (Class<?> type : new Class<?>[] {ShortcutUtils.class, ShortcutUtils.DeskEntranceMgr.class}) {
            Field cache = type.getDeclaredField("enabledCache");
            cache.setAccessible(true);
            cache.set(null, null);
        }
    }

    /**
     * The telephony side starts the service by its action, with a start action and its extras.
     */
    private void start(String startAction, int enabledComp) {
        // The action must match the service's filter, as the telephony side starts it by that
        // action.
        Intent intent = new Intent("com.alnovia.roamingpay.softsim.SoftSimAppService")
                .setPackage(app.getPackageName())
                .putExtra("start_action", startAction)
                .putExtra("enabled_comp", enabledComp);
        // The service is created once; later starts send another command to the same running
        // instance, as the system does.
        if (service == null) {
            service = Robolectric.buildService(SoftSimAppService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        // The service starts its work only after the delays it waits for on a phone's boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
    }

    private int rootState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, RootActivity.class));
    }

    @Test
    public void componentStartActionTurnsTheAppOffAndOn() {
        // Screen off: the service loads no data from the store, which this test has no server for.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        start("component_enable", 0);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, rootState());
        // Turning the app off posts no notice.
        assertEquals(0, shadowOf(nm).size());

        start("component_enable", 1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, rootState());
        // The user is told the app can now be used.
        assertEquals(1, shadowOf(nm).size());

        // An unknown type is only recorded.
        start("component_enable", 7);
        // Still enabled from the previous start, which shows that type 7 changed nothing; the
        // starts must keep this order.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, rootState());
    }
}
