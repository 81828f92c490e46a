/*
 * Exposes device, network and build facts to Weex script, with every method run off the UI thread.
 * Each reads from the instance's Context, an Android system service or the DeviceUtils helper, and
 * nothing is cached between calls. getDeviceInfo gathers most single-value getters into one
 * DeviceInfo and reuses getIMEI and getMacAddress, so it inherits their fallbacks and permission
 * rule. Both network lookups first check a "Location" permission through PermissionManager and
 * return an empty string when the check fails. Several getters share one DeviceUtils call, such as
 * getSerial and getSn.
 */
package com.meizu.creator.commons.extend.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.meizu.logging.LogUtil;
import com.meizu.creator.commons.extend.data.DataManager;
import com.meizu.creator.commons.utils.DeviceUtils;
import com.meizu.creator.commons.utils.PermissionManager;
import com.meizu.statsapp.v3.lib.util.ReflectHelper;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceModule extends WXModule {
    public static String TAG = "WX_DeviceModule";

    /**
     * Holder filled by getScreenInfo from the application's DisplayMetrics at call time; width and
     * height are in pixels.
     */
    private static class ScreenInfo {
        public int width;   //屏幕宽（像素，如：480px）
        public int height;  //屏幕高（像素，如：800px）
        public float density;//屏幕密度（0.75 / 1.0 / 1.5）
    }

    /**
     * Result of getDeviceInfo; int fields stay 0 and String fields null when their source lookup
     * fails, for example the host version fields when the package lookup throws.
     */
    private static class DeviceInfo {
        public String language;     //系统语言
        public String region;       //系统地区
        public String imei;         //IMEI
        public String model;        //设备型号
        public String brand;        //设备品牌
        public String product;      //设备
        public String firmware;     //设备固件版本号
        public String manufacturer; //设备商
        public String osType;       //操作系统类型
        public String osVersionName; //操作系统版本号
        public int osVersionCode; //操作系统版本号
        public String sn;           //SN
        public String macAddress;   //MAC地址
        public String flymeVersion; //Flyme 版本号
        public String flymeVersionId; //Flyme 版本Id
        public String buildId;       //systemUpdate buildId
        public int launcherVersionCode; //宿主应用版本号
        public String launcherVersionName; //宿主应用版本名称
    }

    /**
     * Returns "" when the Location permission check fails, null when the Wi-Fi service or its
     * connection info is unavailable, and otherwise the MAC address WifiInfo reports.
     */
    @JSMethod(uiThread = false)
    public String getMacAddress() {
        Log.v(TAG, "getMacAddress");
        WifiManager wifi = (WifiManager) mWXSDKInstance.getContext().getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        if (!PermissionManager.getInstance().checkPermissions("Location")) {
            return "";
        }
        if (wifi != null) {
            info = wifi.getConnectionInfo();
        }

        return info != null ? info.getMacAddress() : null;
    }

    /**
     * With Wi-Fi off, walks every network interface and returns the first non-loopback address
     * found, which may be IPv4 or IPv6 depending on enumeration order. With Wi-Fi on, it formats
     * the Wi-Fi connection's integer address through intToIp.
     */
    @JSMethod(uiThread = false)
    public String getDeviceIP() {
        if (!PermissionManager.getInstance().checkPermissions("Location")) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) mWXSDKInstance.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {

                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
            // Reached when no interface has a non-loopback address or enumeration threw, so the
            // caller gets null rather than the "" used for a failed permission check.
            return null;
        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            return intToIp(ipAddress);
        }

    }

    /**
     * Tries three sources in order and stops at the first non-empty result. First a reflective
     * getDeviceId with no arguments, then a reflective getDeviceId taking the Context and 0, and
     * finally TelephonyManager.getDeviceId.
     */
    @SuppressLint("MissingPermission")
    @JSMethod(uiThread = false)
    public String getIMEI() {
        Log.v(TAG, "getIMEI");
        String imei = "";
        Context context = mWXSDKInstance.getContext().getApplicationContext();

        try {
            // Any exception is logged and the next source is tried; TextUtils.isEmpty below also
            // treats a null result as empty.
            imei = (String) ReflectHelper.invoke("android.telephony.MzTelephonyManager", "getDeviceId", null, null);
        } catch (Exception e) {
            LogUtil.warn("Exception: " + e.toString() + " - Cause: " + e.getCause() );
        }
        if (TextUtils.isEmpty(imei)) {
            try {
                // Exceptions from this second attempt are dropped without logging.
                imei = (String) ReflectHelper.invoke("com.meizu.telephony.MzTelephonymanager", "getDeviceId", new Class[]{Context.class, int.class}, new Object[]{context, 0});
            } catch (Exception e) {
            }
        }
        if (TextUtils.isEmpty(imei)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // A SecurityException, thrown when the phone-state permission is missing, is
                // logged and leaves imei at its earlier empty or null value.
                imei = tm.getDeviceId();
            } catch (SecurityException e) {
                LogUtil.warn("Exception: " + e.toString());
            }
        }
        // May be "" or null when every source fails.
        return imei;

    }
    /**
     * Returns the Settings.Secure ANDROID_ID string unchanged, with no permission check.
     */
    @JSMethod(uiThread = false)
    public String getDeviceId() {
        Log.v(TAG, "getDeviceId");
        String deviceId = Settings.Secure.getString(
                mWXSDKInstance.getContext().getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return deviceId;
    }

    /**
     * Gives the same value as getSn, because both delegate to DeviceUtils.getSn.
     */
    @JSMethod(uiThread = false)
    public String getSerial() {
        return DeviceUtils.getSn();
    }

    @JSMethod(uiThread = false)
    public ScreenInfo getScreenInfo() {
        Log.v(TAG, "getScreenInfo");
        DisplayMetrics dm = mWXSDKInstance.getContext().getApplicationContext().getResources().getDisplayMetrics();
        ScreenInfo screen = new ScreenInfo();
        screen.width = dm.widthPixels;
        screen.height = dm.heightPixels;
        screen.density = dm.density;
        return screen;
    }

    /**
     * Returns null when the Weex instance has no Context; otherwise builds a new DeviceInfo on
     * every call.
     */
    @JSMethod(uiThread = false)
    public DeviceInfo getDeviceInfo() {
        Log.v(TAG, "getDeviceInfo");
        Context context = null;
        if (mWXSDKInstance.getContext() != null) {
            context = mWXSDKInstance.getContext().getApplicationContext();
        } else {
            return null;
        }

        Configuration conf = context.getResources().getConfiguration();
        DeviceInfo device = new DeviceInfo();

        // Language and region come from the configuration's primary locale, for example "zh" and
        // "CN".
        device.language = conf.locale.getLanguage();
        device.region = conf.locale.getCountry();
        device.brand = Build.BRAND;
        device.model = DeviceUtils.getMobileName();
        device.product = Build.PRODUCT;
        device.manufacturer = Build.MANUFACTURER;
        device.osVersionName = Build.VERSION.RELEASE;
        device.osVersionCode = Build.VERSION.SDK_INT;
        device.osType = "Android";
        // This field and firmware are both read from DeviceUtils.getFirmware.
        device.flymeVersion = DeviceUtils.getFirmware();
        device.firmware = DeviceUtils.getFirmware();
        // Reuses this module's own getters, so imei follows getIMEI's three-step fallback and
        // macAddress is "" when the Location permission check fails.
        device.imei = getIMEI();
        device.macAddress = getMacAddress();
        device.sn = DeviceUtils.getSn();
        device.flymeVersionId = DeviceUtils.getFlymeversionId();
        device.buildId = DeviceUtils.getBuildId();
        // Looks up the host app's own package, so the launcher version fields describe the
        // application running this Weex instance.
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            device.launcherVersionCode = info.versionCode;
            device.launcherVersionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        return device;
    }

    /**
     * Returns the same host package name as AppModule.getPkgName.
     */
    @JSMethod(uiThread = false)
    public String getPackageName() {
        return mWXSDKInstance.getContext().getPackageName();
    }


    /**
     * Both this method and getFlymeversionId delegate to DeviceUtils.getFlymeversionId.
     */
    @JSMethod(uiThread = false)
    public String getFlymeVersionId() {
        return DeviceUtils.getFlymeversionId();
    }

    @JSMethod(uiThread = false)
    public String getSn() {
        return DeviceUtils.getSn();
    }

    @JSMethod(uiThread = false)
    public String getGsmBaseBand() {
        return DeviceUtils.getGsmBaseBand();
    }

    @JSMethod(uiThread = false)
    public String getCDMABaseBand() {
        return DeviceUtils.getCDMABaseBand();
    }

    @JSMethod(uiThread = false)
    public String getMobileName() {
        return DeviceUtils.getMobileName();
    }

    @JSMethod(uiThread = false)
    public String getFirmware() {
        return DeviceUtils.getFirmware();
    }

    @JSMethod(uiThread = false)
    public String getBuildId() {
        return DeviceUtils.getBuildId();
    }

    @JSMethod(uiThread = false)
    public String getFlymeversionId() {
        return DeviceUtils.getFlymeversionId();
    }

    /**
     * Passes the instance Context through to DeviceUtils.isPhoneRooted.
     */
    @JSMethod(uiThread = false)
    public boolean doCheckRootState() {
        return DeviceUtils.isPhoneRooted(mWXSDKInstance.getContext());
    }

    /**
     * Logs and returns a fixed string literal held in this method, not a value read from any
     * package.
     */
    @JSMethod(uiThread = false)
    public String getLibVersion() {
        Log.v(TAG, "getLibVersion " +  "1.1.20200226");
        return "1.1.20200226";
    }


    @JSMethod(uiThread = false)
    public String getMainfest() {
        String bundleUrl = mWXSDKInstance.getBundleUrl();
        // The bundle URL's host is the key for DataManager's manifest lookup, so bundle URLs with
        // the same host use the same key.
        Uri uri =  Uri.parse(bundleUrl);
        String host = uri.getHost();
        String manifest = DataManager.getInstance().getMainiFest(mWXSDKInstance.getContext(), host);
        Log.v(TAG, "getMainfest manifest " + manifest);
        return manifest;
    }


    /**
     * int ip地址转换成192.168.0.1格式
     */
    private String intToIp(int ipAddress) {
        // WifiInfo's integer holds the first octet in its lowest byte, so bytes are read from low
        // to high. For example, 0x0A01A8C0 gives 192.168.1.10. The last & 0xFF removes the sign
        // bits that >> copies in when the top byte is 128 or more.
        return (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
    }
}
