/*
 * Tracks which mobile country codes (MCCs) the device is in, through one shared instance.
 * onMccChanged collects reported codes in memory and writes their comma-joined form to a secure
 * setting when it changes. matchesMcc answers membership queries, first filling an empty in-memory
 * list from the "rp_curr_mcc" setting and then from the latest-stay setting. getCurrMccList reads
 * live radio data off the main thread: the operator code of slot 0, then slot 1, and otherwise
 * MCCs cut from the MCC+MNC strings built for visible GSM, LTE and WCDMA cells.
 */
package com.alnovia.roamingpay.softsim;

import android.content.Context;
import android.os.Handler;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alnovia.roamingpay.wrapper.SystemFeatureFlags;
import com.alnovia.roamingpay.wrapper.TelephonyServices;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.RoamingPayUtils;
import com.alnovia.roamingpay.util.SettingsHelper;
import com.alnovia.roamingpay.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public final class CurrentNetworksList {

    private static final String TAG = "CurrentNetworksList";

    private static final CurrentNetworksList INSTANCE = new CurrentNetworksList();
    private static final byte[] LOCK = new byte[0];

    /**
     * Set by setContext or lazily by getInstance. getCurrMccFromCache and getLatestStayMccList
     * return null while it is null, but getLatestStayMccFromDb and getNetworkSet use it unchecked,
     * so it must be set before they run.
     */
    private Context appContext;

    /**
     * Codes collected by onMccChanged, with duplicates kept across calls; only clearMccList
     * empties it, and matchesMcc refills it from settings when it is empty.
     */
    private List<String> mccList = new ArrayList<>();
    private HashSet<String> networkSet = new HashSet<>();

    /**
     * Last joined list written to "rp_latest_stay_mcc"; it starts null, so the first non-empty
     * report is always written.
     */
    private String latestStayMccString;

    private Handler handler = null;

    private CurrentNetworksList() {

    }

    public void setContext(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static CurrentNetworksList getInstance() {
        // Fills the context on first use, so callers that never call setContext still get a usable
        // instance.
        if (INSTANCE.appContext == null) {
            INSTANCE.setContext(FlymeEnvironment.getAppContext());
        }
        return INSTANCE;
    }


    /**
     * Appends the reported codes and persists their comma-joined form only when it differs from
     * the last write, e.g. ["234","208"] is stored as "234,208" and an identical later report
     * skips the write. The comparison uses only this call's list, not the accumulated one. Null or
     * empty input changes nothing.
     */
    public synchronized void onMccChanged(Context context, List<String> mccList) {
        if (mccList == null || mccList.isEmpty()) {
            return;
        }
        this.mccList.addAll(mccList);
        StringBuilder mccSb = null;
        for (String mcc : mccList) {
            if (mccSb == null) {
                mccSb = new StringBuilder();
            } else {
                mccSb.append(",");
            }
            mccSb.append(mcc);
        }
        if (mccSb != null && !mccSb.toString().equals(latestStayMccString)) {
            logDebug("onMccChanged() setLatestStayMccStringToDB: " + mccList);
            latestStayMccString = mccSb.toString();
            SettingsHelper.SecureSettings.putString(context.getContentResolver(),
                    "rp_latest_stay_mcc", latestStayMccString);
        }
    }

    public synchronized void clearMccList() {
        mccList.clear();
    }

    /**
     * True when "460" is among the held codes, including codes that matchesMcc loads from
     * settings.
     */
    public synchronized boolean isChinaMccStaying() {
        return matchesMcc(new ArrayList<String>() {{
            add("460");
        }});
    }

    /**
     * True when any non-null entry of checkMccList equals a held code. An empty held list is first
     * filled from getCurrMccFromCache and stays filled until clearMccList, so later calls skip the
     * settings read. Null input returns false before any refill.
     */
    public synchronized boolean matchesMcc(List<String> checkMccList) {
        logDebug("matchsMcc() " + checkMccList);
        if (checkMccList == null) {
            return false;
        }

        if (mccList.isEmpty()) {
            List<String> mccListFromCache = getCurrMccFromCache();
            if (mccListFromCache != null && !mccListFromCache.isEmpty()) {
                mccList.addAll(mccListFromCache);
            }
        }

        for (String checkMcc : checkMccList) {
            if (checkMcc == null) {
                continue;
            }
            for (String mcc : mccList) {
                if (checkMcc.equals(mcc)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Previous "rp_curr_mcc" value, kept only so a log line is written when it changes.
     */
    private String currMccCache;

    /**
     * Splits "rp_curr_mcc" on commas, e.g. "460,454" gives ["460","454"]; an empty or missing
     * setting falls back to the latest-stay list. Returns null with no context.
     */
    private List<String> getCurrMccFromCache() {
        if (appContext == null) {
            return null;
        }
        String mccString = SettingsHelper.SecureSettings.getString(appContext.getContentResolver(), "rp_curr_mcc");
        if (!TextUtils.equals(currMccCache, mccString)) {
            logDebug("getCurrMccFromCache() " + mccString);
        }
        currMccCache = mccString;

        if (!TextUtils.isEmpty(mccString)) {
            return Arrays.asList(mccString.split(","));
        }

        return getLatestStayMccList();
    }

    private String latestStayMccCache = null;

    public String getLatestStayMccFromDb() {
        String latestMccString = SettingsHelper.SecureSettings.getString(appContext.getContentResolver(), "rp_latest_stay_mcc");
        if (!TextUtils.equals(latestStayMccCache, latestMccString)) {
            logDebug("getLatestStayMccStringFromDB() " + latestMccString);
        }
        latestStayMccCache = latestMccString;
        return latestMccString;
    }

    /**
     * Same comma split over the latest-stay setting; null when there is no context or the setting
     * is empty.
     */
    public List<String> getLatestStayMccList() {
        if (appContext == null) {
            return null;
        }
        String latestMccString = getLatestStayMccFromDb();
        if (!TextUtils.isEmpty(latestMccString)) {
            return Arrays.asList(latestMccString.split(","));
        }
        return null;
    }

    /**
     * "460" and "007" pass. "46a" and null fail through NumberFormatException, and "0" and "1000"
     * fail the 1..999 range check.
     */
    public static boolean isValidMccString(String mcc) {
        try {
            int mccInt = Integer.parseInt(mcc);
            return isValidMcc(mccInt);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Pads a one-digit MNC with a single zero: 460 and 1 give "46001", 460 and 11 give "46011".
     * Out-of-range values, such as the Integer.MAX_VALUE reported for unknown cell codes, give "".
     */
    private String buildMccMnc(int mcc, int mnc) {
        if (!isValidMcc(mcc) || !isValidMnc(mnc)) {
            return "";
        }

        String mccMnc;
        if (String.valueOf(mnc).length() == 1) {
            mccMnc = mcc + "0" + mnc;
        } else {
            mccMnc = "" + mcc + mnc;
        }
        return mccMnc;
    }

    /**
     * Adds mccString only when it is a valid MCC not already present, and reports whether it was
     * added.
     */
    private boolean addIfValidMcc(List<String> mncList, String mccString) {
        if (mncList != null && isValidMccString(mccString) && !mncList.contains(mccString)) {
            mncList.add(mccString);
            return true;
        }
        return false;
    }

    /**
     * Slot 1 is read only when slot 0 yields nothing; the result is null when neither slot
     * qualifies.
     */
    String getCurrMcc() {
        String mcc = getMccFromServiceState(TelephonyServices.getServiceState(0));
        if (TextUtils.isEmpty(mcc)) {
            mcc = getMccFromServiceState(TelephonyServices.getServiceState(1));
        }
        return mcc;
    }

    /**
     * Must run off the main thread. A ServiceState code takes priority; only when it is missing or
     * invalid are the first three characters of each cell network used, so {"46001","46011",""}
     * gives ["460"], the empty entry failing the length check.
     */
    List<String> getCurrMccList() {
        ThreadUtils.assertNotMainThread();

        List<String> mccList = new ArrayList<>();

        String mcc = getCurrMcc();
        if (!TextUtils.isEmpty(mcc)) {
            if (addIfValidMcc(mccList, mcc)) {
                logInfo("getCurrMccList() from ServiceState -> " + mcc);
            }
        }

        if (mccList.isEmpty()) {
            HashSet<String> networkSet = getNetworkSet();
            if (networkSet != null) {
                for (String network : networkSet) {
                    if (network.length() >= 3) {
                        mcc = network.substring(0, 3);
                        addIfValidMcc(mccList, mcc);
                    }
                }
            }
        }
        return mccList;
    }

    /**
     * Returns null when the feature flag requires confirmed permissions that are missing, or when
     * no cells are reported. Otherwise it returns MCC+MNC strings that can include "" for cells
     * with unknown codes; other cell types are only logged.
     */
    public HashSet<String> getNetworkSet() {
        // This check comes before the thread assertion, so a skipped call on the main thread
        // returns null without asserting.
        if (SystemFeatureFlags.ctaEnabled && !RoamingPayUtils.isPermissionsConfirmed(FlymeEnvironment.getAppContext())) {
            logDebug("getNetworkListFromCellInfos() skip!!");
            return null;
        }

        ThreadUtils.assertNotMainThread();

        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cellInfos = tm.getAllCellInfo();
        if (cellInfos == null || cellInfos.isEmpty()) {
            logDebug("getNetworkListFromCellInfos() null");
            return null;
        }
        if (LogUtils.verboseEnabled) {
            logInfo("getNetworkListFromCellInfos() cellInfos: " + cellInfosToString(cellInfos));
        }

        HashSet<String> networkSet = new HashSet<>();
        CellIdentityGsm identityGsm;
        CellIdentityWcdma identityWcdma;
        CellIdentityLte identityLte;
        for (CellInfo cellInfo : cellInfos) {
            if (cellInfo == null) {
                continue;
            }
            if (cellInfo instanceof CellInfoGsm) {
                identityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
                if (identityGsm != null) {
                    networkSet.add(buildMccMnc(identityGsm.getMcc(), identityGsm.getMnc()));
                }
            } else if (cellInfo instanceof CellInfoLte) {
                identityLte = ((CellInfoLte) cellInfo).getCellIdentity();
                if (identityLte != null) {
                    networkSet.add(buildMccMnc(identityLte.getMcc(), identityLte.getMnc()));
                }
            } else if (cellInfo instanceof CellInfoWcdma) {
                identityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                if (identityWcdma != null) {
                    networkSet.add(buildMccMnc(identityWcdma.getMcc(), identityWcdma.getMnc()));
                }
            } else {
                LogUtils.info(TAG, "getNetworkListFromCellInfos() unhandled CellInfo: " + cellInfo);
            }
        }
        logDebug("getNetworkListFromCellInfos() " + networkSet);
        return networkSet;
    }

    /**
     * Every entry, the last included, is followed by ", "; a GSM, LTE or WCDMA cell with a null
     * identity adds only that separator.
     */
    private String cellInfosToString(List<CellInfo> cellInfos) {
        StringBuilder string = new StringBuilder("[");
        for (CellInfo cellInfo : cellInfos) {
            if (cellInfo instanceof CellInfoGsm) {
                CellIdentityGsm identityGsm = ((CellInfoGsm) cellInfo).getCellIdentity();
                if (identityGsm != null) {
                    string.append("CellInfoGsm:{");
                    string.append("mcc=");
                    string.append(identityGsm.getMcc());
                    string.append(", mnc=");
                    string.append(identityGsm.getMnc());
                    string.append("}");
                }
            } else if (cellInfo instanceof CellInfoLte) {
                CellIdentityLte identityLte = ((CellInfoLte) cellInfo).getCellIdentity();
                if (identityLte != null) {
                    string.append("CellInfoLte:{");
                    string.append("mcc=");
                    string.append(identityLte.getMcc());
                    string.append(", mnc=");
                    string.append(identityLte.getMnc());
                    string.append("}");
                }
            } else if (cellInfo instanceof CellInfoWcdma) {
                CellIdentityWcdma identityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                if (identityWcdma != null) {
                    string.append("CellInfoWcdma:{");
                    string.append("mcc=");
                    string.append(identityWcdma.getMcc());
                    string.append(", mnc=");
                    string.append(identityWcdma.getMnc());
                    string.append("}");
                }
            } else {
                string.append(cellInfo.toString());
            }
            string.append(", ");
        }
        string.append("]");
        return string.toString();
    }

    /**
     * A state counts only when it is in service or emergency-only. An operator numeric
     * shorter than 5 characters, the minimum for MCC plus MNC, is rejected.
     */
    private String getMccFromServiceState(ServiceState serviceState) {
        if (serviceState == null) {
            return null;
        }

        if (!ServiceStateCache.isInService(serviceState) && !ServiceStateCache.isEmergencyOnly(serviceState)) {
            return null;
        }

        String operatorNumeric = serviceState.getOperatorNumeric();
        if (operatorNumeric == null || operatorNumeric.length() < 5) {
            return null;
        }

        // E.g. "46001" gives "460".
        return operatorNumeric.substring(0, 3);
    }

    private void logDebug(String msg) {
        LogUtils.debug(TAG, msg);
    }

    private void logInfo(String msg) {
        if (LogUtils.verboseEnabled) {
            LogUtils.verbose(TAG, msg);
        }
    }

    private static boolean isValidMcc(int mcc) {
        return mcc > 0 && mcc < 1000;
    }

    /**
     * MNCs are accepted in 0..999, so 0 passes here but not as an MCC.
     */
    private static boolean isValidMnc(int mnc) {
        return mnc >= 0 && mnc < 1000;
    }
}
