/*
 * Reads package, install and running-service facts through PackageManager and ActivityManager.
 * Most helpers catch lookup failures and return a fallback instead of throwing: false for the
 * boolean checks, null for names, and -1 or 1 for version codes depending on the method.
 * isServiceRunnig catches nothing, and isAppInstalled catches only a missing package.
 */
package com.meizu.creator.commons.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppUtils {
    /**
     * Checks the calling app's own package through the overloads below.
     */
    public static boolean isSystemApplication(Context context) {
        if (context == null)
            return false;

        return isSystemApplication(context, context.getPackageName());
    }

    public static boolean isSystemApplication(Context context, String packageName) {
        if (context == null)
            return false;

        return isSystemApplication(context.getPackageManager(), packageName);
    }

    private static boolean isSystemApplication(PackageManager packageManager, String packageName) {
        // A null manager or a null or empty name returns false before any lookup.
        if ((packageManager == null) || (packageName == null) || (packageName.length() == 0))
        {
            return false;
        }
        try {
            ApplicationInfo app = packageManager.getApplicationInfo(packageName, 0);
            // True only when FLAG_SYSTEM is set; an unknown package throws, is caught and yields
            // false.
            return ((app != null) && ((app.flags & ApplicationInfo.FLAG_SYSTEM) > 0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns -1 when the context or package manager is null, the lookup fails or no info comes
     * back.
     */
    public static int getAppVersionCode(Context context)
    {
        if (context != null) {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                try {
                    String packageName = context.getPackageName();
                    PackageInfo info = manager.getPackageInfo(packageName, 0);
                    if (info != null)
                        return info.versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Only applicationInfo.packageName is read; a null argument or unknown package ends in the
     * empty catch and a null result.
     */
    public static String getVersionName(Context context, ApplicationInfo applicationInfo) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(applicationInfo.packageName, 0);
            String versionName = packageInfo.versionName;
            return versionName;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Lists apps with a launcher activity, sorted by display label, keeping one ApplicationInfo
     * per resolved activity, so an app with two launcher activities appears twice.
     */
    private static List<ApplicationInfo> getAppInformation(Context context) {
        List apps = new ArrayList();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");
        List resolveInfos = packageManager.queryIntentActivities(intent, 0);
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));
        apps.clear();
        for (int i = 0; ; ++i) {
            if (i >= resolveInfos.size())
                return (List)apps;
            ResolveInfo resolveInfo = (ResolveInfo)resolveInfos.get(i);
            // If the lookup below fails, this blank info with flags 0 stays in use and is added to
            // the list.
            ApplicationInfo applicationInfo = new ApplicationInfo();
            try {
                // Flag 128 is GET_META_DATA, so the returned info carries the app's metadata
                // bundle.
                applicationInfo = packageManager.getApplicationInfo(resolveInfo.activityInfo.packageName, 128);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // skip system apps
            if ((applicationInfo.flags & 0x1) != 0)
                continue;
            apps.add(applicationInfo);
        }
    }

    // 获取指定包名的 versionName
    public static String getVersionNameByPackageName(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo != null)
            return packageInfo.versionName;
        return null;
    }

    // 获取指定包名的 versionCode
    public static int getVersionCodeByPackageName(Context context, String packageName) {
        // Falls back to 1, not the -1 of getAppVersionCode, so a missing package reads as version
        // 1.
        PackageInfo packageInfo = getPackageInfo(context, packageName);
        if (packageInfo != null)
            return packageInfo.versionCode;
        return 1;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 16384);
            return packageInfo;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getFeedbackVersion(Context context) {
        // Version name of com.meizu.feedback, or null if that package is not found.
        return getVersionNameByPackageName(context, "com.meizu.feedback");
    }

    public static boolean isServiceRunnig(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        // Asks for at most 40 running services and compares each full class name exactly, so a
        // service beyond the first 40 reads as not running.
        List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(40);
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i).service.getClassName().equals(serviceName))
                    return true;
            }
            return false;
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Only NameNotFoundException is caught; other failures, such as a null context,
            // propagate.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }

        return packageInfo != null;
    }

    public static boolean isInstallByMeizuStore(Context context, String packageName) {
        try {
            // A package with no recorded installer gives null, whose equals call throws; the catch
            // turns that into false.
            if (context.getPackageManager().getInstallerPackageName(packageName).equals("com.meizu.mstore")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String getInstallerPkgName(Context context, String packageName) {
        try {
            // Null when no installer is recorded or the lookup throws.
            return context.getPackageManager().getInstallerPackageName(packageName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
