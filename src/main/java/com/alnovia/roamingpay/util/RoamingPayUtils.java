/*
 * Static helpers for the roaming payment app covering toasts, device and build identity, network
 * state, permission-confirmation flags, text file I/O, update checks, push registration and
 * launcher task queries. Most methods fetch the application context from FlymeEnvironment rather
 * than using a passed context. getSystemId and getDeviceModel call loadTestDeviceInfo first, so
 * values from a debug file in the app's files folder override system properties. Identity, version
 * and permission results are cached in static fields for the life of the process. getNetworkType
 * chains isSoftSimNetworkReady, isWifiConnected and getNetworkGeneration to build a short network
 * label.
 */
package com.alnovia.roamingpay.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alnovia.roamingpay.wrapper.SubscriptionHelper;
import com.alnovia.roamingpay.wrapper.SystemFeatureFlags;
import com.alnovia.roamingpay.wrapper.SystemPropertyReader;
import com.alnovia.roamingpay.wrapper.TelephonyHelper;
import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.account.OperatorType;
import com.alnovia.roamingpay.softsim.AbnormalSimList;
import com.alnovia.roamingpay.softsim.ConnectivityMonitor;
import com.alnovia.roamingpay.softsim.ServiceStateCache;
import com.alnovia.roamingpay.softsim.SoftSimUtils;
import com.alnovia.roamingpay.ui.DialogBuilder;
import com.alnovia.roamingpay.ui.RootActivity;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.creator.commons.extend.module.base.Response;
import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;
import com.meizu.update.component.MzUpdatePlatform;
import com.taobao.weex.bridge.JSCallback;

import flyme.support.v7.app.AlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All state is held in static fields shared by every caller; only getAppVersion is synchronized,
 * so the other lazy caches can be filled by more than one thread at once.
 */
public final class RoamingPayUtils {

    private static final String TAG = "RoamingPayUtils";
    /**
     * Preferences file that holds the auto and user confirmation flags read by
     * isPermissionConfirmed and written by setPermissionsConfirmed.
     */
    private static final String UP_CONFIRM_PREFERENCES = "up_confirm";
    private static final String CI_PREF_AUTO_CONFIRMED = "auto_confirmed";
    private static final String CI_PREF_USER_CONFIRMED = "user_confirmed";
    /**
     * Resolved against getFilesDir(), so the file read is <files dir>/00rp/test_device_info.txt.
     */
    private static final String RP_DEVICE_INFO_FILE = "00rp/test_device_info.txt";

    /**
     * Empty or null means not loaded yet; the getters then read a system property and cache it
     * here.
     */
    private static String sSystemId ;
    private static String sDeviceModel ;
    /**
     * Zero means not computed yet; getAndroidVersion fills it once.
     */
    private static int sAndroidVersion;
    private static String sBuildInfo;
    /**
     * Becomes true only after the four debug values are written to global settings, so
     * loadTestDeviceInfo rereads the file on every call until an app context exists.
     */
    private static boolean sDebugSettingsWritten;
    private static String appVersion = null;

    /**
     * Null means not looked up yet; isCosInstalled keeps one cache for operation 1 and one for
     * every other operation.
     */
    private static Boolean sCosInstalledDebug = null;
    private static Boolean sCosInstalledDefault = null;

    /**
     * In-memory copies of the two confirmation preferences, null until read from disk or set by
     * setPermissionsConfirmed.
     */
    private static Boolean sAutoConfirmed = null;
    private static Boolean sUserConfirmed = null;

    //test device info
    public static boolean testDeviceEnabled;

    public static AlertDialog createAlertDialog(Context context, String message) {
        return DialogBuilder.showMessageDialog(context, message);
    }

    public static void showToast(Context context, String toast) {
        showShortToast(toast);
    }

    public static void showShortToast(String toast) {
        // With no app context the toast is dropped silently instead of throwing.
        Context context = FlymeEnvironment.getAppContext();
        if(context != null)
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String toast) {
        Context context = FlymeEnvironment.getAppContext();
        if(context != null)
            Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
    }

    public static void showToastResource(Context context, int toastResourceId) {
        showShortToastResource(toastResourceId);
    }

    public static void showShortToastResource(int toastResourceId) {
        Context context = FlymeEnvironment.getAppContext();
        if(context != null)
            Toast.makeText(context, toastResourceId, Toast.LENGTH_SHORT).show();

    }

    public static boolean isAirplaneModeOn() {
        Context context = FlymeEnvironment.getAppContext();
        // Settings.Global.AIRPLANE_MODE_ON
        final String AIRPLANE_MODE_ON = "airplane_mode_on";
        // Reads the global setting by its raw key; a missing value defaults to 0, so only a stored
        // 1 counts as airplane mode on.
        return Settings.Global.getInt(context.getContentResolver(),
                AIRPLANE_MODE_ON, 0) == 1;
    }

    public static void startActivitySafely(Context context, Intent intent) {
        // In case we are launching activities from outside activity context, add this flag
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context without NEW_TASK throws, so the
            // flag is added to the caller's intent object before launching.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Failures such as no matching activity are printed and swallowed, so the caller
            // continues as if the launch was attempted.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getSimIdentifier() {
        String simId = "";
        // The IMEI comes from FlymeEnvironment, which returns the debug value if
        // loadTestDeviceInfo set one from the test file.
        simId = FlymeEnvironment.getInstance().getImei();
        return simId;
    }

    /**
     * Returns the line 1 number, or a placeholder number when it is not available.
     */
    public static String getPhoneNumber() {
        String phoneNumber = null;
        try {
            // getLine1Number throws SecurityException without phone permission; the catch leaves
            // phoneNumber null so the fallback below applies.
            phoneNumber = FlymeEnvironment.getTelephonyManager().getLine1Number();
        } catch (SecurityException e) {
            // Not allowed to access
        }
        if(TextUtils.isEmpty(phoneNumber)){
            phoneNumber = "88888888888";
        }
        return phoneNumber;
    }

    /**
     * Reads debug overrides from the test device info file in the app's own files folder and
     * mirrors them into global settings.
     */
    public static void loadTestDeviceInfo() {
        // Once the settings have been written, later calls skip the file read, so editing the file
        // has no effect until the process restarts.
        if (sDebugSettingsWritten) {
            return;
        }
        Context context = FlymeEnvironment.getAppContext();
        // With no context the text is null, all four values stay empty, and the settings write
        // below is skipped as well.
        String text = context == null ? null
                : readTextFile(new File(context.getFilesDir(), RP_DEVICE_INFO_FILE).getPath());
        String dm = "", op = "", imei = "", sysid = "";
        if (!TextUtils.isEmpty(text)) {
            HashMap<String, String> params = new HashMap<>();
            // Each line is split on "=" and the key lowercased, so "DeviceModel=X1" stores
            // devicemodel -> X1; lines without "=" are ignored, a value containing "=" keeps only
            // its first part, and a repeated key keeps the later line.
            String[] lines = text.split("\n");
            for (String line : lines) {
                String[] parts = line.split("=");
                if (parts.length > 1) {
                    params.put(parts[0].toLowerCase(), parts[1]);
                }
            }

            // Each key that has a non-empty value overrides its source (cache field, operator code
            // or debug IMEI) and sets testDeviceEnabled; empty or missing keys leave the normal
            // sources in place.
            dm = params.get("devicemodel");
            if (dm == null){
                dm = "";
            }
            if (!TextUtils.isEmpty(dm)) {
                sDeviceModel = dm;
                testDeviceEnabled = true;
            }
            
            op = params.get("firmware");
            if (op == null){
                op = "";
            }
            if (!TextUtils.isEmpty(op)) {
                OperatorType.setOperatorCode(op);
                testDeviceEnabled = true;
            }
            
            imei = params.get("imei");
            if (imei == null){
                imei = "";
            }
            if (!TextUtils.isEmpty(imei)) {
                FlymeEnvironment.setDebugImei(imei);
                testDeviceEnabled = true;
            }
            
            sysid = params.get("sysid");
            if (sysid == null){
                sysid = "";
            }
            if (!TextUtils.isEmpty(sysid)) {
                sSystemId = sysid;
                testDeviceEnabled = true;
            }
        }
        // All four settings are written, with empty strings for absent keys, so debug values left
        // from an earlier file are cleared; the written flag is set only here, so a missing
        // context causes a retry on the next call.
        if (FlymeEnvironment.getAppContext() != null) {
            ContentResolver cr = FlymeEnvironment.getAppContext().getContentResolver();
            SettingsHelper.GlobalSettings.putString(cr, "rp_debug_dm", dm);
            SettingsHelper.GlobalSettings.putString(cr, "rp_debug_op", op);
            SettingsHelper.GlobalSettings.putString(cr, "rp_debug_imei", imei);
            SettingsHelper.GlobalSettings.putString(cr, "rp_debug_sysid", sysid);

            sDebugSettingsWritten = true;
        }
    }

    public static String getSystemId() {
        // Runs first so a sysid from the test file fills sSystemId and the property lookup below
        // is skipped.
        loadTestDeviceInfo();
        if (TextUtils.isEmpty(sSystemId)) {
            // If the property comes back empty the cache stays empty and the property is read
            // again on the next call.
            sSystemId = SystemPropertyReader.getSystemProperty("ro.build.display.id");
            LogUtils.debug(TAG, "getSystemId() " + sSystemId);
        }
        return sSystemId;

    }

    public static String getDeviceModel() {
        loadTestDeviceInfo();
        if (TextUtils.isEmpty(sDeviceModel)) {
            // A devicemodel from the test file takes precedence; otherwise ro.product.model is
            // read and cached.
            sDeviceModel = SystemPropertyReader.getSystemProperty("ro.product.model");
            LogUtils.debug(TAG, "getDeviceModel() " + sDeviceModel);
        }
        return sDeviceModel;
    }

    public static int getAndroidVersion() {
        if (sAndroidVersion == 0) {
            // Used when RELEASE is null or empty.
            int ver = 5;
            String versionRelease = Build.VERSION.RELEASE;
            if (versionRelease != null && versionRelease.length() >= 1) {
                String[] parts = versionRelease.split("\\.");
                if (parts.length >= 1) {
                    // Only the major part is kept: "8.1.0" splits into ["8","1","0"] and gives 8,
                    // while "10" gives 10.
                    ver = Integer.parseInt(parts[0]);
                } else {
                    ver = Integer.parseInt(versionRelease.substring(0, versionRelease.length()));
                }
            }
            sAndroidVersion = ver;
            LogUtils.debug(TAG, "getAndroidVersion() " + sAndroidVersion + " v:" + versionRelease);
        }
        return sAndroidVersion;
    }

    public static String getBuildInfo() {
        if (TextUtils.isEmpty(sBuildInfo)) {
            String displayId = SystemPropertyReader.getSystemProperty("ro.build.display.id");
            String insideId = SystemPropertyReader.getSystemProperty("ro.build.inside.id");
            // Joins four properties with dashes, e.g. branch-user-displayId-insideId; since the
            // dashes make the string non-empty, it is built only on the first call.
            sBuildInfo =
                SystemPropertyReader.getSystemProperty("ro.meizu.build.branch")
                    + "-"
                    + SystemPropertyReader.getSystemProperty("ro.build.type")
                    + "-"
                    + displayId
                    + "-"
                    + insideId;
        }
        return sBuildInfo;
    }

    /**
     * Synchronized so two first calls cannot interleave the appends; the result looks like
     * "3.2.0_1.4_2.0" when both extra packages are installed.
     */
    public static synchronized String getAppVersion() {

        if (appVersion == null) {
            Context context = FlymeEnvironment.getAppContext();
            try {
                PackageManager packageManager = context.getPackageManager();
                appVersion = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
                // getPackageInfo throws NameNotFoundException for a missing package, so if this
                // package is absent the catch is reached and the second lookup never runs, leaving
                // only the app's own version.
                PackageInfo pi = packageManager.getPackageInfo("com.alnovia.virtual.softsim", 0);
                if (pi != null) {
                    appVersion = appVersion + "_" + pi.versionName;
                }
                pi = packageManager.getPackageInfo("com.cainfoharbor.esim.service.control", 0);
                if (pi != null) {
                    appVersion = appVersion + "_" + pi.versionName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.debug(TAG, "getAppVersion " + appVersion);
        }
        // If even the app's own lookup failed, appVersion stays null, "1" is returned and the
        // lookup is retried on the next call.
        return appVersion == null ? "1" : appVersion;
    }
    /**
     * Both modes check the same package; only the cache differs, so a package installed after the
     * first check is not seen until the process restarts.
     */
    public static boolean isCosInstalled(int operation) {
        // the result is cached separately for operation 1 and for all other operations
        boolean debug = (operation == 1);
        Boolean existsCos = debug ? sCosInstalledDebug : sCosInstalledDefault;
        if (existsCos == null) {
            Context context = FlymeEnvironment.getAppContext();

            try {
                PackageInfo packageInfo =
                        context.getPackageManager().getPackageInfo(
                                "com.alnovia.virtual.softsim", 0);
                existsCos = (packageInfo != null);
                LogUtils.debug(TAG, "existsCos(" + operation + ") > " + existsCos);
            } catch (Exception e) {
                LogUtils.debug(TAG, "existsCos(com.alnovia.virtual.softsim), " + e.getMessage());
                // A missing package surfaces as an exception here, so false is cached rather than
                // retried.
                existsCos = false;
            }
        }
        if (debug) {
            sCosInstalledDebug = existsCos;
        } else {
            sCosInstalledDefault = existsCos;
        }
        return existsCos;
    }

    public static String getNetworkType() {
        String desc;
        // Returns "wifi", "mobile-" plus a generation such as "mobile-4G", or "None" when
        // isSoftSimNetworkReady reports no connection.
        if (RoamingPayUtils.isSoftSimNetworkReady()) {
            if (RoamingPayUtils.isWifiConnected()) {
                desc = "wifi";
            } else {
                desc = "mobile-" + getNetworkGeneration(
                        TelephonyHelper.getDataNetworkType(
                                SubscriptionHelper.getDefaultDataSubId()));
            }
        } else {
            desc = "None";
        }
        return desc;
    }

    public static String getNetworkGeneration(int networkType) {
        // TelephonyHelper returns 0 for an unknown class.
        int networkClass = TelephonyHelper.getNetworkClass(networkType);
        if (networkClass == 0) {
            return "Unknown";
        }
        // The int addition runs before the string concatenation, so class 3 gives 3 + 1 = 4 and
        // then "4G".
        return networkClass + 1 + "G";
    }
    /**
     * Returns a network only when the device is provisioned and the active network is both
     * available and connected; every other case returns null after logging.
     */
    public static NetworkInfo getConnectedNetworkInfo() {
        Context context = FlymeEnvironment.getAppContext();
        if (context != null) {
            NetworkInfo getConfirmedNetworkInfo = null;
            if (isDeviceProvisioned(context)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isAvailable()) {
                        if (networkInfo.isConnected()) {
                            getConfirmedNetworkInfo = networkInfo;
                        } else {
                            LogUtils.debug(TAG, "getConnectedNetworkInfo() available but not connected");
                        }
                    }
                } else {
                    LogUtils.info(TAG, "getConnectedNetworkInfo() ConnectivityManager is null.");
                    LogUtils.debugWithStack("getConnectedNetworkInfo", "dd");
                }
            } else {
                LogUtils.info(TAG, "isDeviceProvisioned false");
            }
            return getConfirmedNetworkInfo;
        }
        LogUtils.info(TAG, "getConnectedNetworkInfo() context is null.");
        return null;
    }
    public static boolean isInwebTestWifi() {
        boolean inwebNetwork = false;
        NetworkInfo info = getConnectedNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            final String INWEB_TEST_SSID = "MZ-Inweb-Test";
            // For a Wi-Fi network the extra info carries the SSID, and a substring match still
            // works when the SSID is wrapped in quotes.
            String ssid = info.getExtraInfo();
            if (!TextUtils.isEmpty(ssid) && ssid.contains(INWEB_TEST_SSID)) {
                inwebNetwork = true;
            }
        }
        return inwebNetwork;
    }
    public static String getWifiExtraInfo() {
        String extraInfo = "";
        NetworkInfo info = getConnectedNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            // May return null if the Wi-Fi network has no extra info; the empty string is returned
            // only for non-Wi-Fi or no network.
            extraInfo = info.getExtraInfo();
        }
        return extraInfo;
    }
    /**
     * Checks whether the latest soft SIM is among the active subscriptions and its data is in service.
     */
    @SuppressLint("MissingPermission")
    public static boolean isSoftSimSubscribed() {
        boolean subscribed = false;
        // Four conditions in turn: the soft SIM is enabled, its latest ICCID is known, an active
        // subscription's ICCID matches it by isSameOrPrefixed, and data is in service on the soft
        // SIM slot.
        if (SoftSimUtils.isSoftSimEnabled()) {
            String label = SoftSimUtils.getLatestSoftSimIccid();
            if (!TextUtils.isEmpty(label)) {
                SubscriptionManager subscriptionManager =
                        SubscriptionManager.from(FlymeEnvironment.getAppContext());
                List<SubscriptionInfo> infos = subscriptionManager.getActiveSubscriptionInfoList();
                // A null list, reported for example with no active subscriptions, leaves the
                // result false.
                if (infos != null) {
                    boolean labeled = false;
                    for (SubscriptionInfo subscriptionInfo : infos) {
                        if (SoftSimUtils.isSameOrPrefixed(label, subscriptionInfo.getIccId())) {
                            labeled = true;
                        }
                    }
                    if (labeled) {
                        subscribed = ServiceStateCache.getInstance().isDataInService(SoftSimUtils.getSoftSimSlot());
                    }
                }
            }
        }
        return subscribed;
    }
    public static boolean isSoftSimNetworkReady() {
        // The debug fake-data flag forces true, which also makes getNetworkType report a network
        // with no real connection.
        if (DebugHelper.fakeDataEnabled) {
            return true;
        }
        return ConnectivityMonitor.getInstance().isConnected();
    }
    public static boolean isWifiConnected() {
        Context context = FlymeEnvironment.getAppContext();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService("connectivity");
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                // True only when the active network is Wi-Fi; a connected mobile network gives
                // false.
                connected = networkInfo.isConnected()
                        && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        return connected;
    }

    public static boolean isDeviceProvisioned(Context context) {
        // The setting stays 0 until device setup completes, and a missing value also counts as not
        // provisioned.
        int provisioned =
            Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0);
        return provisioned != 0;
    }

    public static float roundToTwoDecimals(float d) {
        // new BigDecimal(float) uses the exact binary value, so 2.675f, stored as about
        // 2.67499995, rounds half-up to 2.67 rather than 2.68.
        return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static SharedPreferences getRpSharedPreferences() {
        // Mode 0 is MODE_PRIVATE.
        return FlymeEnvironment.getAppContext().getSharedPreferences("rp_prefs", 0);
    }

    public static void checkAppUpdate(final Activity activity) {

        final Context context = activity.getApplicationContext();
        MzUpdatePlatform.checkUpdate(context, new CheckListener() {
            @Override
            public void onCheckEnd(int code, final UpdateInfo info) {
                // A null info is ignored whatever the code; only code 0 with an update present
                // leads to any UI.
                if (info == null) {
                    return;
                }
                switch (code) {
                    case 0:
                        if (info.mExistsUpdate) {
                            LogUtils.debug(TAG, "checkAppUpgrade() exists update");
                            // The alert is posted to the main looper so it is shown on the UI
                            // thread regardless of which thread runs the callback.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    MzUpdatePlatform.displayUpdateInfoSystemAlert(context, info);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static void checkAppUpdateManual(final Activity activity,
            final JSCallback jsCallback) {
        // AbnormalSimList is told a forced check was requested before the update check starts.
        AbnormalSimList.onForceCheckRequested();
        MzUpdatePlatform.checkUpdateManual(FlymeEnvironment.getAppContext(), new CheckListener() {
            @Override
            public void onCheckEnd(int code, final UpdateInfo info) {
                switch (code) {
                    case 0: {
                        LogUtils.debug("zxc", "checkAppUpgradeManual info.mExistsUpdate:" + info.mExistsUpdate);
                        // With an update, the manual dialog is shown on the main thread against
                        // the given activity; without one, the JS callback gets a success response
                        // with an empty payload.
                        if (info.mExistsUpdate) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                @Override
                                public void run() {
                                    MzUpdatePlatform.displayUpdateInfoManual(activity, info);
                                }
                            });
                        } else {
                            if (jsCallback != null) {
                                jsCallback.invoke(Response.getInstance().getSuccessResponse(""));
                            }
                        }
                        break;
                    }
                    // On non-zero codes the JS callback is never invoked.
                    default:
                        break;
                }
            }
        });
    }

    public static void registerPush(final Context context) {
        // Registration is skipped entirely when the ctaEnabled flag is set or no context is given.
        if(SystemFeatureFlags.ctaEnabled){
            return;
        }
        if (context == null) {
            return;
        }
        // getPushId and register run on a background task from ThreadTaskPoster, not the calling
        // thread.
        new ThreadTaskPoster.ThreadTask(){
            @Override
            public void doInBackground() {
                String pushId = PushManager.getPushId(context);
                LogUtils.verbose(TAG, "registerPush()...getPushId "+ pushId);
                // Registers only when no push id exists yet, so repeated calls do not re-register
                // a device that already has one.
                if (TextUtils.isEmpty(pushId)) {
                    PushManager.register(context, "YOUR_PUSH_APP_ID",
                            "YOUR_PUSH_APP_KEY");
                }
            }
        }.execute();
    }
    /**
     * Return true if user/auto agreed to use permissions.
     * @param context the context.
     * @return true means use permissions confirmed, otherwise false.
     */
    public static boolean isPermissionsConfirmed(Context context) {
        // Either flag counts, so an auto confirmation alone is enough here.
        return isPermissionConfirmed(context, CI_PREF_AUTO_CONFIRMED)
                || isPermissionConfirmed(context, CI_PREF_USER_CONFIRMED);
    }

    /**
     * Return true if and only if user agreed to use permissions.
     * @param context the context.
     * @return true means use permissions confirmed.
     */
    public static boolean isUserPermissionConfirmed(Context context) {
        return isPermissionConfirmed(context, CI_PREF_USER_CONFIRMED);
    }

    public static boolean isPermissionConfirmed(Context context, String key) {
        if(context == null){
            LogUtils.debug(TAG, "isUsePermissionsConfirmed() No context found.");
            return false;
        }
        // The memory cache is checked first; when the auto cache is empty but the user cache is
        // set, the user value answers, e.g. a cached user true returns true for the auto key
        // without touching disk.
        Boolean confirmed = CI_PREF_AUTO_CONFIRMED.equals(key) ? sAutoConfirmed : sUserConfirmed; // memory first
        if (confirmed == null && sUserConfirmed != null) {
            confirmed = sUserConfirmed;
        }
        if (confirmed != null) {
            return confirmed.booleanValue();
        }
        SharedPreferences sp = context.getSharedPreferences(UP_CONFIRM_PREFERENCES, Context.MODE_PRIVATE);
        // A missing preference reads as false, and that false is cached, so only
        // setPermissionsConfirmed changes it later in the process.
        confirmed = sp.getBoolean(key, false);
        // The auto key fills only the auto cache; any other key fills both caches with the value
        // just read.
        if (CI_PREF_AUTO_CONFIRMED.equals(key)) {
            sAutoConfirmed = confirmed;
        } else {
            sUserConfirmed = confirmed;
            sAutoConfirmed = confirmed;
        }
        return confirmed.booleanValue();
    }

    public static void setPermissionsConfirmed(Context context, boolean user) {
        if(context != null) {
            SharedPreferences prefs =
                    context.getSharedPreferences(UP_CONFIRM_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // The auto flag is always set, and the user flag only when user is true; nothing here
            // ever writes false.
            editor.putBoolean(CI_PREF_AUTO_CONFIRMED, true);
            sAutoConfirmed = true;
            if (user) {
                editor.putBoolean(CI_PREF_USER_CONFIRMED, true);
                sUserConfirmed = true;
            }
            // apply writes to disk asynchronously, while the memory caches above are updated at
            // once, so isPermissionConfirmed sees the change immediately.
            editor.apply();
        }
    }

    /**
     * Returns null for an empty path or a missing file, an empty string if opening fails,
     * otherwise the content with every line ending in "\n".
     */
    public static String readTextFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        String str = "";
        InputStream instream = null;
        try {
            instream = new FileInputStream(path);
            str = readStream(instream);
        } catch (IOException e) {
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    public static void appendTextToFile(String path, String text) {
        writeTextToFile(path, text, true);
    }

    public static void overwriteTextFile(String path, String text) {
        writeTextToFile(path, text, false);
    }

    private static void writeTextToFile(String path, String text, boolean append) {
        // Null or empty text is skipped before any file work, so an empty overwrite cannot
        // truncate an existing file.
        if (text == null || text.length() == 0) {
            LogUtils.info(TAG, "writeTextToFile skip null null");
            return;
        }
        File createFile = new File(path);
        if (!append && createFile.exists()) {
            LogUtils.verbose(TAG, "writeTextToFile path exists delete first.");
            // Overwrite deletes the old file first, so the file is then recreated below.
            createFile.delete();
        }
        File parentFile = createFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // a line break separates appended text from existing content
        boolean newLine = append;
        if (!createFile.exists()) {
            try {
                createFile.createNewFile();
                LogUtils.verbose(TAG, "writeTextToFile create file: "
                        + createFile + " append: false");
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            append = false;
            newLine = false;
        }
        if (createFile.exists()) {
            FileWriter writer;
            try {
                writer = new FileWriter(createFile, append);
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
            // try-with-resources closes the writer even if an append fails.
            try (FileWriter autoClose = writer) {
                if (newLine) {
                    autoClose.append("\n");
                }
                autoClose.append(text);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } else {
            LogUtils.info(TAG, "writeTextToFile() Failed to create file.");
        }
    }
    /**
     * Returns an empty string if the asset cannot be opened or read; a null context throws
     * instead.
     */
    public static String readAssetText(Context context, String fileName) {
        String result = "";
        InputStream instream = null;
            try {
                instream = context.getAssets().open(fileName);
                result = readStream(instream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (instream != null) {
                    try {
                        instream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        return result;
    }

    /**
     * readLine strips line endings and each line is re-terminated with "\n", so "a\r\nb" becomes
     * "a\nb\n" and the result always ends with a newline unless empty.
     */
    private static String readStream(InputStream instream) {
        StringBuilder result = new StringBuilder();
        BufferedReader bufferedReader = null;
            try {
                // InputStreamReader without a charset uses the platform default, which is UTF-8 on
                // Android.
                bufferedReader = new BufferedReader(new InputStreamReader(instream));
                String linestr;
                while ((linestr = bufferedReader.readLine()) != null) {
                    result.append(linestr);
                    result.append("\n");
                }
            } catch (IOException e) {
                // returns what was read so far
            } finally {
                if (bufferedReader != null) {
                    try {
                        // Closing the reader also closes the wrapped stream, so the callers' own
                        // close calls run on an already closed stream.
                        bufferedReader.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
        return result.toString();
    }


    public static boolean isScreenInteractive() {
        PowerManager pm =
                (PowerManager) FlymeEnvironment.getAppContext().getSystemService(Context.POWER_SERVICE);
        // isInteractive is true while the screen is on and ready for input.
        return pm.isInteractive();
    }
    public static boolean isInCall() {
        TelecomManager telecom =
                (TelecomManager) FlymeEnvironment.getAppContext().getSystemService(Context.TELECOM_SERVICE);
        boolean inCall = false;
        try {
            // Without phone-state permission this throws SecurityException, and a null
            // TelecomManager throws NullPointerException; both leave inCall false.
            inCall = telecom.isInCall();
        } catch (SecurityException | NullPointerException e) {
            //do nothing
        }
        return inCall;
    }

    public static String getAppPackageName() { return "com.alnovia.roamingpay"; }
    public static String getOperatorCode() { return "46001"; }
    public static boolean isLauncherComponentEnabled() {
        int mode =
            FlymeEnvironment.getAppContext().getPackageManager()
                    .getComponentEnabledSetting(
                            new ComponentName(
                                    "com.alnovia.roamingpay",
                                    RootActivity.class.getName()));

        // The DEFAULT state means the manifest setting applies, so both states count as enabled;
        // the non-short-circuit | gives the same result as || here.
        return (PackageManager.COMPONENT_ENABLED_STATE_ENABLED == mode)
                | (PackageManager.COMPONENT_ENABLED_STATE_DEFAULT == mode);
    }

    private static List<String> getHomeLauncherPackages(Context context) {
        List<String> homeApps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Every activity that handles the HOME intent is collected by package name, with the
        // settings package left out.
        List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : apps) {
            if ("com.android.settings".equals(info.activityInfo.packageName)) {
                continue;
            }
            homeApps.add(info.activityInfo.packageName);
        }
        return homeApps;
    }

    @SuppressLint("NewApi")
    public static boolean isPreviousTaskLauncher(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Index 0 is the current top task and index 1 the one before it; true only when that
        // previous task's top activity belongs to a home package.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(2);
        int i = 0;
        for (ActivityManager.RunningTaskInfo info : taskInfoList) {
            LogUtils.debug(TAG, "isLauncherTop() runningTask " + i + " " + info.topActivity.getPackageName());
            i++;
        }
        if (taskInfoList != null && taskInfoList.size() > 1 && taskInfoList.get(1) != null) {
            final List<String> homeApps = getHomeLauncherPackages(context);
            return homeApps.contains(taskInfoList.get(1).topActivity.getPackageName());
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean isTopTaskLauncher(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // True when the current top task's top activity belongs to one of the home packages found
        // by getHomeLauncherPackages.
        List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
        if (taskInfoList != null && taskInfoList.size() > 0 && taskInfoList.get(0) != null) {
            final List<String> homeApps = getHomeLauncherPackages(context);
            return homeApps.contains(taskInfoList.get(0).topActivity.getPackageName());
        }
        return false;
    }

    public static void startRechargeFlowPage(Activity activity, String channel) {
        LogUtils.debug(TAG, "startRechargeFlowPage() channel: " + channel);
        // The application context, the channel and an empty string build the single array element,
        // which is passed with the activity to the SDK call.
        sdk.meizu.traffic.c.a(activity, new sdk.meizu.traffic.a_2[] {
                sdk.meizu.traffic.a_2.a(activity.getApplicationContext(), channel, "")});
    }

    public static void startRechargeTelPage(Activity activity, String channel) {
        LogUtils.debug(TAG, "startRechargeTelPage() channel: " + channel);
        // Same as startRechargeFlowPage except the array element is built with b instead of a.
        sdk.meizu.traffic.c.a(activity, new sdk.meizu.traffic.a_2[] {
                sdk.meizu.traffic.a_2.b(activity.getApplicationContext(), channel, "")});
    }
}
