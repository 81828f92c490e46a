package com.meizu.update.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alnovia.roamingpay.request.ServerAddress;
import com.meizu.update.UpdateInfo;
import com.meizu.update.display.InstallDisplayManager;
import com.meizu.update.filetransfer.retry.PluginFileChecker;
import com.meizu.update.install.InstallHelper;
import com.meizu.update.iresponse.MzUpdateResponse;
import com.meizu.update.util.Loger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the self-update service (com.meizu.update.service), an outside service that can't
 * be had here. Its server is the store server's stand-in, at the base that roamingpay.server gives
 * (see ServerAddress). A check asks it for the app's latest release and finds an update when that
 * version code is above the installed one (an automatic check leaves out the version the user put
 * off). A download fetches the release's package into the cache and keeps it only when its size
 * and md5 match, judged by the library's PluginFileChecker. An install hands the file to the
 * system's installer. Results go to the caller's response; without one, a finished download offers
 * the install itself (InstallDisplayManager) and an install starts the system's installer itself.
 */
public class MzUpdateComponentService {
    /** The update server; a placeholder host, moved to roamingpay.server's base. */
    private static final String CHECK_URL = "https://update.service.example/update/check.do";
    /** PluginFileChecker's verify mode: the file's length and its whole md5. */
    private static final int VERIFY_SIZE_AND_MD5 = 0x01 | 0x02;
    private static final int TIMEOUT_MS = 10000;

    private static volatile boolean sCancelled;

    /**
     * Null when the server can't be asked.
     *
     * @param manual the user asked for the check
     */
    public static UpdateInfo requestCheck(Context context, boolean manual) {
        HttpURLConnection connection = null;
        try {
            connection = open(ServerAddress.resolve(CHECK_URL));
            JSONObject release = JSON.<JSONObject>parseObject(connection.getInputStream(), JSONObject.class)
                    .getJSONObject("value");
            PackageInfo installed =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version put off at an automatic check's "later" (UpdatePushManager)
            String skipped = context.getSharedPreferences("mzuc_push", Context.MODE_PRIVATE)
                    .getString("skip_version", null);
            UpdateInfo info = new UpdateInfo();
            info.mVersionName = release.getString("versionName");
            info.mExistsUpdate = release.getIntValue("versionCode") > installed.versionCode
                    && (manual || !info.mVersionName.equals(skipped));
            info.mVersionDesc = release.getString("description");
            info.mFileSize = release.getLongValue("size");
            info.mSize = Formatter.formatFileSize(context, info.mFileSize);
            info.mMd5 = release.getString("md5");
            info.mDownloadUrl = release.getString("url");
            return info;
        } catch (Exception e) {
            Loger.e("update check failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Answers 0 with the file in "apk_path", 1 when cancelled, 2 when it failed. */
    public static void requestDownload(final Context context, final UpdateInfo info,
            final MzUpdateResponse response) {
        sCancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String path = download(context, info);
                if (response != null) {
                    Bundle data = new Bundle();
                    data.putString("apk_path", path);
                    response.onDownloadResult(path != null ? 0 : sCancelled ? 1 : 2, data);
                } else if (path != null) {
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            InstallDisplayManager install = new InstallDisplayManager(context, null, info, path);
                            install.enableSystemAlert(true);
                            install.display();
                        }
                    });
                }
            }
        }, "MzUpdateDownload").start();
    }

    /** The package's path when it came whole with the release's size and md5, else null. */
    private static String download(Context context, UpdateInfo info) {
        File file = new File(context.getCacheDir(),
                "update/" + context.getPackageName() + "-" + info.mVersionName + ".apk");
        PluginFileChecker checker =
                new PluginFileChecker(context, VERIFY_SIZE_AND_MD5, info.mFileSize, info.mMd5);
        HttpURLConnection connection = null;
        try {
            connection = open(info.mDownloadUrl);
            if (checker.checkHttpContentLength(0, connection.getContentLength()).isMatch()) {
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; !sCancelled && (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                if (!sCancelled && checker.checkFileDataInfo(file.getPath()).isMatch()) {
                    return file.getPath();
                }
            }
        } catch (IOException e) {
            Loger.e("update download failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        file.delete();
        return null;
    }

    public static void requestCancelDownload(Context context) {
        sCancelled = true;
    }

    /**
     * The system's installer installs the package: with a response the caller starts it (code 3),
     * else this does.
     */
    public static void requestInstall(Context context, UpdateInfo info, String apkPath,
            MzUpdateResponse response) {
        if (response != null) {
            response.onInstallResult(3, new Bundle());
        } else {
            InstallHelper.startSystemInstallActivity(context, apkPath, info);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}
