/*
 * Reads device details, most of them from system properties through reflection on
 * android.os.SystemProperties, whose class and methods are looked up once by init and reused.
 * Results such as the model name and the unlock state are cached in static fields after the first
 * successful read. Failures are printed and turned into null, a default value or false rather than
 * thrown.
 */
package com.meizu.creator.commons.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.creator.commons.utils.reflect.Reflect;
import com.meizu.creator.commons.utils.reflect.ReflectException;
import com.meizu.creator.commons.utils.reflect.ReflectUtils;
import com.meizu.statsapp.v3.util.reflect.ReflectionHelper;

import java.lang.reflect.Method;

/**
 * 获取手机型号...信息
 */
public class DeviceUtils {
    /**
     * Reflection handles filled by init; if a lookup fails they stay null, and getString and
     * getInt then return null or the default.
     */
    private static Class<?> mClassType;
    private static Method mGetMethod;
    private static Method mGetIntMethod;
    private static final String SUB_TAG = "SystemPropertiesUtils";
    /**
     * Read once when the class loads.
     */
    private static final String mFirmware = Build.DISPLAY;
    /**
     * Cached model name; recomputed while it is empty.
     */
    private static String mMobileName;
    public static final String DEVICE_ID = "deviceId";
    public static final String FIRMWARE = "firmware";
    /**
     * Null means not yet determined; once set, isPhoneRooted returns it without checking again.
     */
    private static Boolean sIsPhoneRooted = null;

    /**
     * 获取 ro.product.mobile.name 的值
     *
     * @return ro.product.mobile.name 的值
     */
    public static String getMobileName() {
        if (TextUtils.isEmpty(mMobileName)) {
            final String mobileName = getString("ro.product.mobile.name");
            // If ro.product.mobile.name is empty, ro.product.model is used; if both are empty the
            // cache stays empty and the next call reads again.
            setMobileName(TextUtils.isEmpty(mobileName) ? getString("ro.product.model") : mobileName);
        }
        return mMobileName;
    }

    /**
     * 返回固件版本号
     *
     * @return 固件版本号
     */
    public static String getFirmware() {
        if (TextUtils.isEmpty(mFirmware)) {
            return "Flyme 6";
        }
        return mFirmware;
    }

    /**
     * 获取手机 sn
     *
     * @return (no value) or null might be the error occurred
     */
    public static String getSn() {
        String sn = getString("ro.serialno");
        // From Android O on, Build.getSerial replaces the property value; without the phone-state
        // permission it throws SecurityException and null is returned.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            try {
                sn = Build.getSerial();
            } catch (SecurityException e) {
                e.printStackTrace();
                sn = null;
            }
        }
        return sn;
    }

    /**
     * 获取手机FlymeVersionId
     *
     * @return (no value) or null might be the device no flyme system or error occurred
     */
    public static String getFlymeversionId() {
        return getString("ro.flyme.version.id");
    }

    /**
     * 获取手机build id
     *
     * @return null might be the error occurred
     */
    public static String getBuildId() {
        return getString("ro.build.inside.id");
    }

    /**
     * 获取手机GSM基带版本
     *
     * @return unKnow might be the error occurred
     */
    public static String getGsmBaseBand() {
        try {
            // SystemProperties.get with a default returns "no GSM message" when the property is
            // unset; "unKnow" comes only from a failed reflection call.
            return (String) Reflect.on("android.os.SystemProperties").call("get", "gsm.version.baseband", "no GSM message").get();
        } catch (ReflectException e) {
            return "unKnow";
        }
    }

    /**
     * 获取手机CDMA基带版本
     *
     * @return unKnow might be the error occurred
     */
    public static String getCDMABaseBand() {
        try {
            return (String) Reflect.on("android.os.SystemProperties").call("get", "cdma.version.baseband", "no CDMA message").get();
        } catch (ReflectException e) {
            return "unKnow";
        }
    }

    @SuppressWarnings("unused")
    private static void setProperty(final String key, String property) {
        try {
            Reflect.on("android.os.SystemProperties").call("set", key, property);
        } catch (ReflectException e) {
            e.printStackTrace();
        }
    }

    private static void setMobileName(String mobileName) {
        DeviceUtils.mMobileName = mobileName;
    }

    private static void init() {
        try {
            // Lookup is tried again only while the class is unresolved; if the class loads but a
            // method lookup fails, that method stays null.
            if (null == mClassType) {
                mClassType = Class.forName("android.os.SystemProperties");
                mGetMethod = mClassType.getDeclaredMethod("get", String.class);
                mGetIntMethod = mClassType.getDeclaredMethod("getInt", String.class, int.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getString(final String key) {
        init();
        String res = null;
        try {
            // get is static, so the receiver passed to invoke is ignored; a null method throws
            // inside the try and gives null.
            res = (String) mGetMethod.invoke(mClassType, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @SuppressWarnings("SameParameterValue")
    private static int getInt(final String key, final int def) {
        init();
        int res = def;
        try {
            // On any failure the caller's default is returned.
            res = (Integer) mGetIntMethod.invoke(mClassType, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 手机是否root
     * @param context
     * @return
     */
    public static synchronized boolean isDeviceRooted(final Context context) {
        // Not cached: every call runs the check again.
        boolean isDeviceRooted = ReflectUtils.doCheckRootState(context);
        return isDeviceRooted;
    }

    /**
     * 手机否解锁
     * @param context
     * @return
     */
    public static synchronized boolean isPhoneRooted(final Context context) {
        if (sIsPhoneRooted != null) {
            return sIsPhoneRooted;
        }
        String DEVICE_STATE_SERVICE="";
        try {
           // A missing field leaves the name empty, which makes the result false and caches it.
           DEVICE_STATE_SERVICE= (String) ReflectionHelper.getStaticField("android.content.ContextExt","DEVICE_STATE_SERVICE");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(DEVICE_STATE_SERVICE)) {
            sIsPhoneRooted = false;
        } else {
            Object state = context.getSystemService(DEVICE_STATE_SERVICE);
            if (state == null) {
                // Returns false without caching, so the next call checks again.
                return false;
            }

            try {
                int result = (int) ReflectionHelper.invokeMethod(state, "doCheckState", new Class[]{int.class}, new Object[]{1});
                // Only a result of 1 counts as unlocked; an exception returns false without
                // caching.
                sIsPhoneRooted = (result == 1);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return sIsPhoneRooted;
    }
}
