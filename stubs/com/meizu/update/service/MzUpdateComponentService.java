package com.meizu.update.service;

import android.content.Context;
import android.os.Bundle;

import com.meizu.update.UpdateInfo;
import com.meizu.update.iresponse.MzUpdateResponse;
import com.meizu.update.util.Utility;

/**
 * Stand-in for the self-update service and its server (com.meizu.update.service), an outside
 * service that can't be had here: a check answers that the installed version is the latest;
 * downloads and installs, never needed then, answer failed (code 2).
 */
public class MzUpdateComponentService {

    /** @param manual the user asked for the check */
    public static UpdateInfo requestCheck(Context context, boolean manual) {
        UpdateInfo info = new UpdateInfo();
        info.mExistsUpdate = false;
        info.mVersionName = Utility.getAppVersionString(context, context.getPackageName());
        return info;
    }

    public static void requestDownload(Context context, UpdateInfo info, MzUpdateResponse response) {
        if (response != null) {
            response.onDownloadResult(2, new Bundle());
        }
    }

    public static void requestCancelDownload(Context context) {
    }

    public static void requestInstall(Context context, UpdateInfo info, String apkPath,
            MzUpdateResponse response) {
        if (response != null) {
            response.onInstallResult(2, new Bundle());
        }
    }
}
