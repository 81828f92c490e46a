package com.meizu.update.install;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meizu.update.UpdateInfo;

import java.io.File;

/**
 * Stand-in (self-update SDK): hands a downloaded package to the system installer (a device: under
 * Robolectric the started installer screen is only recorded).
 */
public class InstallHelper {

    public static void startSystemInstallActivity(Context context, String apkPath, UpdateInfo info) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
