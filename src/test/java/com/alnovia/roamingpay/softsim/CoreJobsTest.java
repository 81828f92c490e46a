/*
 * Checks core app jobs under Robolectric: push commands toggling the launcher entrance, token
 * sign-in, the device model from a test file, and sub-id notifications. Each test starts the
 * shared test environment afresh and marks the connectivity monitor connected. Broadcasts and
 * callbacks run on the main looper, so each test drains it before asserting. Private statics are
 * reached by reflection and put back, because the JVM and its singletons outlive a single test.
 */
package com.alnovia.roamingpay.softsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.account.FlymeAccountHelper;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.ui.RoamingPayApplication;
import com.alnovia.roamingpay.userintent.EntranceActivity;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.stubsim.SoftSimPhone;
import com.meizu.cloud.pushsdk.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoamingPayApplication.class)
public class CoreJobsTest {
    private Application app;

    @Before
    public void setUp() {
        CoreTestEnv.start();
        app = RuntimeEnvironment.getApplication();
        // The network is up: the state the service's connectivity receiver keeps.
        ConnectivityMonitor.getInstance().setConnected(true);
    }

    /**
     * Reads the package manager's enabled setting for the launcher entrance, which the tests
     * compare with DISABLED and ENABLED.
     */
    private int entranceState() {
        return app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, EntranceActivity.class));
    }

    /**
     * The broadcast is limited to the app's package and carries the JSON as a message-type
     * payload.
     */
    private void push(String data) {
        app.sendBroadcast(new Intent(PushManager.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushManager.EXTRA_TYPE, PushManager.TYPE_MESSAGE)
                .putExtra(PushManager.EXTRA_DATA, data));
        // Draining the looper lets the receiver handle the push before the caller checks its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushedShortcutCommandTurnsTheLauncherEntranceOffAndOn() {
        push("{\"shortcut\":\"forceCloseAll\"}");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, entranceState());
        // Run after forceCloseAll, this shows the same component is switched back on, not merely
        // left in its default state.
        push("{\"shortcut\":\"openAll\"}");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, entranceState());
    }

    @Test
    public void signInHandsOutATokenForTheDeviceAccount() {
        final String[] got = new String[1];
        // The token is cleared first so the assertions check one handed out by this request.
        FlymeEnvironment.getInstance().clearToken();
        FlymeEnvironment.getInstance().requestToken(new FlymeEnvironment.FlymeTokenListener(true) {
            @Override
            public void onTokenSuccess(String token) {
                got[0] = token;
            }
        });
        // The callback fills got[0] only once the main looper runs, so it must be drained before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(got[0]);
        assertEquals(got[0], FlymeAccountHelper.getToken());
        assertEquals(CoreTestEnv.UID, FlymeAccountHelper.getUid());
    }

    @Test
    public void aTestDeviceFileInTheAppsOwnFolderSetsTheDeviceModel() throws Exception {
        File file = new File(app.getFilesDir(), "00rp/test_device_info.txt");
        file.getParentFile().mkdirs();
        // The file holds key=value lines; the value after devicemodel= is the model expected back.
        Files.write(file.toPath(), "devicemodel=Test M1\n".getBytes(StandardCharsets.UTF_8));
        Field written = RoamingPayUtils.class.getDeclaredField("sDebugSettingsWritten");
        Field model = RoamingPayUtils.class.getDeclaredField("sDeviceModel");
        written.setAccessible(true);
        model.setAccessible(true);
        // Clearing the written flag before the call makes the model come from the file just
        // written.
        written.set(null, false);
        try {
            assertEquals("Test M1", RoamingPayUtils.getDeviceModel());
        } finally {
            // The next test is a new process of the app, without the file.
            file.delete();
            written.set(null, false);
            model.set(null, null);
            RoamingPayUtils.testDeviceEnabled = false;
        }
    }

    @Test
    public void aSubIdListenerIsToldOfTheSimThatComesIntoASlot() throws Exception {
        SoftSimPhone phone = SoftSimPhone.install(app);
        // A new process of the app: the monitor follows this test's phone.
        Field instance = SubIdMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        final List<String> told = new ArrayList<>();
        // Each notification is recorded as slot:subId, so order and duplicates both show in the
        // list.
        SubIdMonitor.addListener(app, (slot, subId) -> told.add(slot + ":" + subId));
        phone.insertSim(0);
        // Fifty milliseconds of looper time let the insertion reach the listener; exactly one
        // entry, slot 0 with sub id 100, must arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(Arrays.asList("0:100"), told);
    }
}
