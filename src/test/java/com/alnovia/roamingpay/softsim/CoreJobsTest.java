package com.alnovia.roamingpay.softsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alnovia.auth.UserInfo;
import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.account.FlymeAccountHelper;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.area.ContentLoader;
import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.roamingpay.ui.RoamingPayApplication;
import com.alnovia.roamingpay.userintent.EntranceActivity;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.stubserver.StoreServer;
import com.meizu.cloud.pushsdk.PushManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = RoamingPayApplication.class)
public class CoreJobsTest {
    private Application app;
    private StoreServer server;

    @Before
    public void setUp() {
        CoreTestEnv.start();
        app = RuntimeEnvironment.getApplication();
        // The network is up: the state the service's connectivity receiver keeps.
        ConnectivityMonitor.getInstance().setConnected(true);
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerAddress.PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    private int entranceState() {
        return app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, EntranceActivity.class));
    }

    private void push(String data) {
        app.sendBroadcast(new Intent(PushManager.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra(PushManager.EXTRA_TYPE, PushManager.TYPE_MESSAGE)
                .putExtra(PushManager.EXTRA_DATA, data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushedShortcutCommandTurnsTheLauncherEntranceOffAndOn() {
        push("{\"shortcut\":\"forceCloseAll\"}");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, entranceState());
        push("{\"shortcut\":\"openAll\"}");
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, entranceState());
    }

    @Test
    public void signInHandsOutATokenForTheDeviceAccount() {
        final String[] got = new String[1];
        FlymeEnvironment.getInstance().clearToken();
        FlymeEnvironment.getInstance().requestToken(new FlymeEnvironment.FlymeTokenListener(true) {
            @Override
            public void onTokenSuccess(String token) {
                got[0] = token;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(got[0]);
        assertEquals(got[0], FlymeAccountHelper.getToken());
        assertEquals(CoreTestEnv.UID, FlymeAccountHelper.getUid());
    }

    @Test
    public void realNameStatusIsLoadedFromTheServer() throws Exception {
        server = StoreServer.start();
        System.setProperty(ServerAddress.PROPERTY, server.baseUrl());
        RoamingPayUtils.setPermissionsConfirmed(app, true);
        FlymeEnvironment.getInstance().requestToken(null);
        shadowOf(Looper.getMainLooper()).idle();

        final boolean[] changed = new boolean[1];
        final UserInfo[] loaded = new UserInfo[1];
        UserInfo userInfo = UserInfo.getInstance();
        userInfo.clear2();
        assertFalse(userInfo.isAuthenticated());
        UserInfo.StatusListener statusListener = new UserInfo.StatusListener() {
            @Override
            public void onAuthChanged(boolean authenticated) {
                changed[0] = authenticated;
            }
        };
        userInfo.addListener(statusListener);
        userInfo.load(new ContentLoader.EmptyContentListener() {
            @Override
            public void onUserInfo(UserInfo info) {
                loaded[0] = info;
            }
        });
        long deadline = System.currentTimeMillis() + 10000;
        while (loaded[0] == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        userInfo.removeListener(statusListener);
        assertNotNull(loaded[0]);
        assertTrue(userInfo.isAuthenticated());
        assertTrue(changed[0]);
        assertEquals("L**", userInfo.getName());
    }
}
