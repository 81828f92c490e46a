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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.meizu.update.check.BlockUiChecker;
import com.meizu.update.component.R;
import com.meizu.update.component.UpdateEndListener;
import com.meizu.update.display.UpdateDisplayManager;
import com.meizu.update.filetransfer.retry.PluginFileChecker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The update library's check, display and file check, with the self-update stand-in behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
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
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private void awaitEnd() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ends.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static UpdateInfo newVersion() {
        UpdateInfo info = new UpdateInfo();
        info.mExistsUpdate = true;
        info.mVersionName = "2.0";
        info.mVersionDesc = "Faster activation";
        info.mSize = "12 MB";
        return info;
    }

    @Test
    public void blockingCheckShowsWaitDialogAndEndsWithNoUpdate() throws Exception {
        new BlockUiChecker(activity, listener, "Checking", 5000).startCheck();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());

        awaitEnd();
        assertEquals(0, (int) ends.get(0));
        assertFalse(endInfos.get(0).mExistsUpdate);
        assertFalse(wait.isShowing());
    }

    @Test
    public void foundUpdateOffWifiShowsSizeAndFailedDownloadEndsWithCode2() throws Exception {
        new UpdateDisplayManager(activity, listener, newVersion(), false).display();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.mzuc_found_update_s, "2.0"),
                shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.mzuc_update_immediately_roaming, "12 MB"),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitEnd();
        assertEquals(2, (int) ends.get(0));
    }

    @Test
    public void laterSkipsTheVersionOnlyOnAnAutomaticCheck() throws Exception {
        UpdateDisplayManager manual = new UpdateDisplayManager(activity, listener, newVersion(), false);
        manual.setManualCheck(true);
        manual.display();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String skipped = activity.getSharedPreferences("mzuc_push", Context.MODE_PRIVATE)
                .getString("skip_version", null);
        assertNull(skipped);

        new UpdateDisplayManager(activity, listener, newVersion(), false).display();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        skipped = activity.getSharedPreferences("mzuc_push", Context.MODE_PRIVATE)
                .getString("skip_version", null);
        assertEquals("2.0", skipped);
        assertEquals(2, ends.size());
        assertEquals(1, (int) ends.get(0));
        assertEquals(1, (int) ends.get(1));
    }

    @Test
    public void pluginFileCheckerMatchesLengthAndMd5ByVerifyMode() throws Exception {
        File file = folder.newFile("plugin.apk");
        Files.write(file.toPath(), "plugin".getBytes("UTF-8"));
        String md5 = "2ec71f0bd6f2d9b1d3ef4c6b1c5d8a3e"; // not the file's sum
        String realMd5 = com.meizu.update.util.Md5Helper.md5sum(file.getPath());

        // mode 1: the length, from the response header
        PluginFileChecker byLength = new PluginFileChecker(activity, 1, 6, md5);
        assertTrue(byLength.isFileLengthMatch(6));
        assertFalse(byLength.isFileLengthMatch(7));
        assertTrue(byLength.isFileDataMatch(file.getPath()));
        // without a content length the length is checked on the file
        byLength.checkHttpContentLength(0, 0);
        assertTrue(byLength.isFileDataMatch(file.getPath()));
        PluginFileChecker wrongLength = new PluginFileChecker(activity, 1, 9, null);
        wrongLength.checkHttpContentLength(0, -1);
        assertFalse(wrongLength.isFileDataMatch(file.getPath()));

        // mode 2: the whole file's md5, mode 4: head and tail
        assertFalse(new PluginFileChecker(activity, 2, 0, md5).isFileDataMatch(file.getPath()));
        assertTrue(new PluginFileChecker(activity, 2, 0, realMd5.toUpperCase()).isFileDataMatch(file.getPath()));
        assertTrue(new PluginFileChecker(activity, 4, 0, realMd5).isFileDataMatch(file.getPath()));

        PluginFileChecker disabled = new PluginFileChecker(activity, 3, 9, md5);
        disabled.enableCheck(false);
        assertTrue(disabled.isFileLengthMatch(1));
        assertTrue(disabled.isFileDataMatch(file.getPath()));
    }
}
