/*
 * Holds package names, starting with six built-in entries that a remote text file can extend, and
 * broadcasts the full list whenever it grows. updateBlacklist returns early unless the soft SIM
 * network is ready, then downloads on a new thread and adds each line that contains a dot and is
 * not already listed. It posts the broadcast to the main thread only if at least one name was
 * added. onSoftSimActivated stores the activated subscription id in global settings when the
 * latest soft SIM extra is 1.
 */
package com.alnovia.roamingpay.area;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.request.ServerAddress;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.MediaUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;

import java.util.ArrayList;

/**
 * Package blacklist broadcast for the IoT soft SIM.
 */
public class IotSimBlackList {

    /**
     * Static and shared by every call: it only grows and is never cleared.
     */
    private static final ArrayList blackList;

    static {
        blackList = new ArrayList();
        blackList.add("chinatelecom.mwallet");
        blackList.add("cn.com.chinatelecom.account");
        blackList.add("com.chinatelecom.bestpayclient");
        blackList.add("com.ct.client");
        blackList.add("com.telecom.video");
        blackList.add("com.telecom.video.ikan4g");
    }

    public static void updateBlacklist() {
        if (!RoamingPayUtils.isSoftSimNetworkReady()) {
            LogUtils.debug("IotSimReadBlackList", "update break, no network");
            return;
        }
        new Thread() {
            @Override
            public void run() {
                String blackFile = MediaUtils.readTextFile(ServerAddress.resolve("https://cdn.example/resources/mcard/f8/native/iot_sim_read_blacklist"));
                boolean update = false;
                if (blackFile != null && blackFile.length() > 0) {
                    String[] pkgs = blackFile.split("\n");
                    if (pkgs != null) {
                        for (String pkg : pkgs) {
                            // Lines without a dot and names already listed are skipped, so
                            // downloading the same file again sends no broadcast.
                            if (pkg != null && pkg.contains(".") && !blackList.contains(pkg)) {
                                blackList.add(pkg);
                                update = true;
                            }
                        }
                    }
                }
                if (!update) {
                    LogUtils.verbose("IotSimReadBlackList", "no update");
                    return;
                }
                LogUtils.verbose("IotSimReadBlackList", "update " + blackList);
                // The download runs off the main thread, and the broadcast is posted back to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = FlymeEnvironment.getAppContext();
                        if (context != null) {
                            String[] pkgArray = new String[blackList.size()];
                            // Passing a correctly sized array makes toArray return a String[] that
                            // the intent extra accepts.
                            pkgArray = (String[]) blackList.toArray(pkgArray);
                            // The extra carries the whole list, built-in entries included, not
                            // just the new names.
                            context.sendBroadcast(new Intent("com.alnovia.intent.action.EIGBL").putExtra("pkgBlackList", pkgArray));
                            LogUtils.debug("IotSimReadBlackList", "sendBroadcast com.alnovia.intent.action.EIGBL" + blackList);
                        }
                    }
                });

            }
        }.start();
    }

    public static void onSoftSimActivated(int subId) {
        LogUtils.debug("IotSimReadBlackList", "onSoftSimActivated() subId: " + subId);
        // Any other extra value leaves the global setting unchanged.
        if (SoftSimUtils.getLatestSoftSimExtra() == 1) {//物联卡
            Context context = FlymeEnvironment.getAppContext();
            if (context != null) {
                Settings.Global.putInt(context.getContentResolver(), "rp_softsim_iot_sub", subId);
            }
        }
    }
}
