/*
 * Disables and removes an expired soft SIM of sub-type 8, using a record kept in a global setting.
 * checkIotDayOver splits "latest_enabled_soft_sim" on "_" and reads field 1 as the IMSI, field 2
 * as the slot, field 5 as the over time and field 9 as the sub-type. Once the over time has
 * passed, it waits for the soft SIM service proxy and then disables the card and removes the SIM
 * info.
 */
package com.alnovia.roamingpay.softsim;

import android.os.RemoteException;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.softsim.service.SoftSimServiceProxy;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.SettingsHelper;

public class IotDayOverUtils {

    public static void checkIotDayOver() {
        String latestSoft = SettingsHelper.GlobalSettings.getString(FlymeEnvironment.getAppContext().getContentResolver(),
                "latest_enabled_soft_sim");
        String[] values = null;
        if (!TextUtils.isEmpty(latestSoft)) {
            values = latestSoft.split("_");
        }
        // An empty setting or fewer than ten fields means there is nothing to check.
        if (values != null && values.length >= 10) {
            String imsi = values[1];
            int slotId;
            long overTime;
            int type;

            // A non-numeric slot, over time or sub-type aborts the whole check.
            try {
                slotId = Integer.valueOf(values[2]).intValue();
                overTime = Long.valueOf(values[5]).longValue();
                type = Integer.valueOf(values[9]).intValue();
            } catch (NumberFormatException ex) {
                logIotDayError("forceCheckEnablingIotDay Exception:" + ex.toString());
                return;
            }
            logIotDay("forceCheckEnablingIotDay imsi:" + imsi + "  overTime:" + overTime + " suiteSubType:" + type + " slotId=" + slotId);
            // -1 in either field leaves the SIM alone.
            if (overTime != -1 && type != -1) {
                // suite sub type 8 (CAIH) whose over time has passed
                if (type == 8) {
                    // The over time is compared with the wall clock in milliseconds, so only a
                    // moment already passed triggers removal.
                    if (overTime - System.currentTimeMillis() < 0) {
                        logIotDay("forceCheckEnablingIotDay -> TYPE_CAIH service");
                        SoftSimServiceProxy proxy = SoftSimServiceProxy.getInstance(5);
                        proxy.checkServiceReady(FlymeEnvironment.getAppContext(), new SoftSimServiceProxy.ReadyListener() {
                            @Override
                            public void onServiceReady() {
                                try {
                                    // Disabling needs an enabled soft SIM, but removal below runs
                                    // either way, even after a failed disable.
                                    if (SoftSimUtils.isSoftSimEnabled()) {
                                        logIotDay("forceCheckEnablingIotDay -> disableCard " + proxy.disableCard(slotId));
                                    }
                                } catch (RemoteException e) {
                                    logIotDayError("forceCheckEnablingIotDay -> disableCard Exception:" + e.toString());
                                }
                                try {
                                    logIotDay("forceCheckEnablingIotDay -> removeSimInfo " + proxy.removeSimInfo(imsi));
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    logIotDayError("forceCheckEnablingIotDay -> removeSimInfo Exception:" + e.toString());
                                }
                            }

                            @Override
                            public void onServiceError(int errorType) {

                            }
                        });
                    }
                }
            }
        } else {
            logIotDay("forceCheckEnablingIotDay, no enabled soft sim");
        }
    }

    private static void logIotDay(String msg) {
        LogUtils.debug("IotDayOverUtils", msg);
    }

    private static void logIotDayError(String msg) {
        LogUtils.warn("IotDayOverUtils", msg);
    }
}
