/*
 * Covers the update check from start to end: the page's module call, the root screen's start,
 * BlockUiChecker, UpdateDisplayManager and PluginFileChecker. Before each test a StoreServer
 * starts, ServerAddress.PROPERTY points at it, a plain Activity is built and the active network is
 * set to connected mobile, not Wi-Fi. Tests change the offered release through server.setRelease,
 * sometimes between two runs in one test, and wait with await, which alternates simulated looper
 * time with real sleeps so background requests can finish. listener appends each end code and
 * UpdateInfo in order, so ends.get(i) and endInfos.get(i) describe the same run.
 */
package com.meizu.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alnovia.roamingpay.CoreTestEnv;
import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.roamingpay.ui.RootActivity;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.stubserver.StoreServer;
import com.alnovia.weexmanager.WXModuleInterface;
import com.meizu.creator.commons.SDKEngine;
import com.meizu.creator.commons.utils.Constants;
import com.meizu.update.check.BlockUiChecker;
import com.meizu.update.component.R;
import com.meizu.update.component.UpdateEndListener;
import com.meizu.update.display.UpdateDisplayManager;
import com.meizu.update.filetransfer.retry.PluginFileChecker;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.WXBridgeManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The app's update check, the library's display and file check, with the update server's
 * stand-in (the store server's, serving store.json's release, version 1 like the installed app)
 * behind them, on a mobile network.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    /**
     * A fresh folder per test, deleted afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StoreServer server;
    private Activity activity;
    /**
     * Filled by listener in step with endInfos; index i of each list belongs to the same update
     * end.
     */
    private final List<Integer> ends = new ArrayList<>();
    private final List<UpdateInfo> endInfos = new ArrayList<>();
    private final UpdateEndListener listener = new UpdateEndListener() {
        @Override
        public void onUpdateEnd(int code, UpdateInfo info) {
            ends.add(code);
            endInfos.add(info);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StoreServer.start();
        // Set before any checker runs so every request in the test reaches this server.
        System.setProperty(ServerAddress.PROPERTY, server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A mobile connection is why the off-Wi-Fi button label, with the package size, appears in
        // the md5 test.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop();
    }

    /** Runs the phone while the checks and downloads go to the server, until done or 10 s pass. */
    private static void await(Callable<Boolean> done) throws Exception {
        // At most 500 rounds of 50 ms simulated looper time plus a 20 ms real sleep, about 10 s of
        // real waiting; the sleep lets background threads progress.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checked once more so a timeout fails with "timed out" instead of passing.
        assertTrue("timed out", done.call());
    }

    /** Waits for a dialog with this title or message to show. */
    private static AlertDialog awaitDialog(final String text) throws Exception {
        // Title and message are both compared because the expected text may be in either;
        // String.valueOf turns a missing title or message into "null" instead of throwing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && (text.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()))
                || text.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()))));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String foundTitle(String versionName) {
        return activity.getString(R.string.mzuc_found_update_s, versionName);
    }

    /** The next screen the app started (the installer's), or null. */
    private Intent startedInstaller() {
        // Robolectric removes the intent it returns, so a second call gives the next started
        // activity or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Built directly, with no server involved, for UpdateDisplayManager: version 2.0 with a
     * description and size.
     */
    private static UpdateInfo newVersion() {
        UpdateInfo info = new UpdateInfo();
        info.mExistsUpdate = true;
        info.mVersionName = "2.0";
        info.mVersionDesc = "Faster activation";
        info.mSize = "12 MB";
        return info;
    }

    /** The page's module call checkAppUpgradeManual; what the page's callbacks got. */
    private Map<String, Object> checkFromThePage() throws Exception {
        // The environment is started and the "ex-interface" module registered before the instance
        // is made and the method is called.
        CoreTestEnv.start();
        SDKEngine.registerModule("ex-interface", WXModuleInterface.class);
        WXSDKInstance page = new WXSDKInstance(activity);
        final Map<String, Object> callbacks = new HashMap<>();
        // Callbacks the module sends to the page are collected into the map by callback id.
        page.setJSReceiver(CoreTestEnv.callbacksInto(callbacks));
        JSONArray arguments = new JSONArray();
        // The single argument "1" is the key the module's result later appears under in callbacks.
        arguments.add("1");
        WXBridgeManager.getInstance().callModuleMethod(page.getInstanceId(), "ex-interface",
                "checkAppUpgradeManual", arguments);
        return callbacks;
    }

    @Test
    public void manualCheckFromThePageWithANewerReleaseDownloadsAndHandsItToTheInstaller() throws Exception {
        // versionCode 2 makes the release newer, so the check finds version 1.1.
        server.setRelease(JSON.parseObject("{versionCode: 2, versionName: '1.1'}"));
        Map<String, Object> callbacks = checkFromThePage();

        // Accepting the found dialog starts the download; the next dialog appears only once it has
        // finished.
        awaitDialog(foundTitle("1.1")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The finish text is formatted with the app's label and the version name.
        String downloaded = activity.getString(R.string.mzuc_download_finish_s,
                activity.getApplicationInfo().loadLabel(activity.getPackageManager()), "1.1");
        awaitDialog(downloaded).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The installer is expected to receive ACTION_VIEW with the package-archive MIME type and
        // a path to a file that exists.
        Intent installer = startedInstaller();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(new File(installer.getData().getPath()).isFile());
        // With a newer release the flow goes through dialogs, and the page receives no callback.
        assertTrue(callbacks.isEmpty());
    }

    @Test
    public void manualCheckFromThePageWithNoNewerReleaseTellsThePageItIsTheLatest() throws Exception {
        final Map<String, Object> callbacks = checkFromThePage();

        await(() -> callbacks.containsKey("1"));
        // The release is left as the server's default; the page gets Constants.SUCCESS under its
        // id and no dialog is shown.
        assertEquals(Constants.SUCCESS, ((Map<?, ?>) callbacks.get("1")).get("result"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theRootScreensStartShowsANewerReleaseAsASystemAlert() throws Exception {
        server.setRelease(JSON.parseObject("{versionCode: 2, versionName: '1.1'}"));
        Context app = RuntimeEnvironment.getApplication();
        // Permissions are marked as confirmed before RootActivity starts, and the found dialog is
        // expected to follow its start.
        RoamingPayUtils.setPermissionsConfirmed(app, true);
        CoreTestEnv.start();

        Robolectric.buildActivity(RootActivity.class).setup();

        AlertDialog alert = awaitDialog(foundTitle("1.1"));
        // The dialog is expected to use the application overlay window type.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                alert.getWindow().getAttributes().type);
    }

    @Test
    public void blockingCheckShowsWaitDialogAndEndsWithNoUpdate() throws Exception {
        // startCheck shows the wait dialog before returning, so it can be read right away.
        new BlockUiChecker(activity, listener, "Checking", 5000).startCheck();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        await(() -> !ends.isEmpty());
        // End code 0 with mExistsUpdate false means no update, and the wait dialog is dismissed by
        // then.
        assertEquals(0, (int) ends.get(0));
        assertFalse(endInfos.get(0).mExistsUpdate);
        assertFalse(wait.isShowing());
    }

    @Test
    public void aDownloadOffWifiIsHandedToTheInstallerOnlyWhenItMatchesTheReleasesMd5() throws Exception {
        server.setRelease(JSON.parseObject("{versionCode: 2, versionName: '1.1'}"));
        new BlockUiChecker(activity, listener, "Checking", 5000).startCheck();
        AlertDialog dialog = awaitDialog(foundTitle("1.1"));
        // the size of store.json's package, on the button off Wi-Fi
        assertEquals(activity.getString(R.string.mzuc_update_immediately_roaming,
                Formatter.formatFileSize(activity, 521)),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda store the intent, since startedInstaller() removes
        // it from the list of started activities when it returns it.
        final Intent[] installer = {null};
        // The short-circuit stops calling startedInstaller() once an intent has been caught.
        await(() -> installer[0] != null || (installer[0] = startedInstaller()) != null);
        assertTrue(new File(installer[0].getData().getPath()).isFile());
        // the notice after the hand-over ends the run as cancelled
        awaitDialog(activity.getString(R.string.mzuc_install_cancel_tip))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first run ends with code 1.
        assertEquals(1, (int) ends.get(0));

        // The release now carries an md5 other than the package's; the check still finds 1.1.
        server.setRelease(JSON.parseObject("{md5: '0123456789abcdef0123456789abcdef'}"));
        new BlockUiChecker(activity, listener, "Checking", 5000).startCheck();
        awaitDialog(foundTitle("1.1")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ends.size() > 1);
        // The second run ends with code 2 and starts no installer.
        assertEquals(2, (int) ends.get(1));
        assertNull(startedInstaller());
    }

    @Test
    public void laterSkipsTheVersionOnlyOnAnAutomaticCheck() throws Exception {
        // Marked as a manual check, so choosing the negative button stores no skipped version.
        UpdateDisplayManager manual = new UpdateDisplayManager(activity, listener, newVersion(), false);
        manual.setManualCheck(true);
        manual.display();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String skipped = activity.getSharedPreferences("mzuc_push", Context.MODE_PRIVATE)
                .getString("skip_version", null);
        assertNull(skipped);

        // Without setManualCheck the same choice stores "2.0" as skip_version in the "mzuc_push"
        // preferences.
        new UpdateDisplayManager(activity, listener, newVersion(), false).display();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        skipped = activity.getSharedPreferences("mzuc_push", Context.MODE_PRIVATE)
                .getString("skip_version", null);
        assertEquals("2.0", skipped);
        // Both displays ended with code 1.
        assertEquals(2, ends.size());
        assertEquals(1, (int) ends.get(0));
        assertEquals(1, (int) ends.get(1));

        // the next automatic check leaves that version out
        server.setRelease(JSON.parseObject("{versionCode: 2, versionName: '2.0'}"));
        // The release now has version name 2.0, the skipped one, and this check ends with code 0
        // and no update.
        new BlockUiChecker(activity, listener, "Checking", 5000).startCheck();
        await(() -> ends.size() > 2);
        assertEquals(0, (int) ends.get(2));
        assertFalse(endInfos.get(2).mExistsUpdate);
    }

    @Test
    public void pluginFileCheckerMatchesLengthAndMd5ByVerifyMode() throws Exception {
        File file = folder.newFile("plugin.apk");
        // "plugin" is 6 bytes in UTF-8, the length the mode 1 checks expect.
        Files.write(file.toPath(), "plugin".getBytes("UTF-8"));
        String md5 = "2ec71f0bd6f2d9b1d3ef4c6b1c5d8a3e"; // not the file's sum
        // The real sum of the file, for the checks that must pass.
        String realMd5 = com.meizu.update.util.Md5Helper.md5sum(file.getPath());

        // mode 1: the length, from the response header
        PluginFileChecker byLength = new PluginFileChecker(activity, 1, 6, md5);
        assertTrue(byLength.isFileLengthMatch(6));
        assertFalse(byLength.isFileLengthMatch(7));
        // Mode 1 passes with the wrong md5 because it compares only the length.
        assertTrue(byLength.isFileDataMatch(file.getPath()));
        // without a content length the length is checked on the file
        byLength.checkHttpContentLength(0, 0);
        // With content length 0 the file's own 6 bytes are compared with the expected 6, so it
        // still matches.
        assertTrue(byLength.isFileDataMatch(file.getPath()));
        PluginFileChecker wrongLength = new PluginFileChecker(activity, 1, 9, null);
        wrongLength.checkHttpContentLength(0, -1);
        // Expected 9 bytes against a 6-byte file does not match.
        assertFalse(wrongLength.isFileDataMatch(file.getPath()));

        // mode 2: the whole file's md5, mode 4: head and tail
        assertFalse(new PluginFileChecker(activity, 2, 0, md5).isFileDataMatch(file.getPath()));
        // An upper-case copy of the real sum is accepted, so the md5 comparison ignores case.
        assertTrue(new PluginFileChecker(activity, 2, 0, realMd5.toUpperCase()).isFileDataMatch(file.getPath()));
        assertTrue(new PluginFileChecker(activity, 4, 0, realMd5).isFileDataMatch(file.getPath()));

        PluginFileChecker disabled = new PluginFileChecker(activity, 3, 9, md5);
        // With checking turned off, both checks pass no matter the length or the md5.
        disabled.enableCheck(false);
        assertTrue(disabled.isFileLengthMatch(1));
        assertTrue(disabled.isFileDataMatch(file.getPath()));
    }
}
