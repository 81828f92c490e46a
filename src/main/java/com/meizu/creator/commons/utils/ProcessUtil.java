/*
 * Looks up facts about the app's own tasks and processes by querying ActivityManager afresh on
 * each call: the top activity's class name, this process's name, whether a running process name
 * contains some text, and which of five Launcher sub-processes to use next. The methods share no
 * state and need no call order.
 */
package com.meizu.creator.commons.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.meizu.creator.commons.extend.model.ModelData;

import java.util.ArrayList;
import java.util.List;

public class ProcessUtil {
    private static final String TAG = "ProcessUtil";

    /**
     * 得到当前运行的Activity类名
     */
    public static String getCurrentActivityName(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
        // Any top activity whose class name contains LauncherProcessActivity, including its nested
        // classes, is returned as is; every other activity maps to the fixed navigator class name.
        if (cn.getClassName().contains("LauncherProcessActivity")) {
            return cn.getClassName();
        } else {
            return "com.meizu.creator.commons.extend.module.navigator.NavigatorActivity";
        }
    }

    public static String getCurProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {

            // Matches by pid alone, so if this process is missing from the list the method returns
            // null.
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    public static boolean isExistProcessById(Context context, String processId) {
        boolean isExistRunning = false;
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> info = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo item : info) {
            // A substring test, so :Launcher1 also matches a name ending in :Launcher10.
            if (item.processName.contains(processId)) {
                isExistRunning = true;
            }
        }
        return isExistRunning;
    }

    public static ModelData getInactiveAppClassName(Context context) {

        // Holds the suffixes still free; each one found running is removed, and the rest stay in
        // order from 0 to 4.
        List<String> appSignNum = new ArrayList<>();
        appSignNum.add(":Launcher0");
        appSignNum.add(":Launcher1");
        appSignNum.add(":Launcher2");
        appSignNum.add(":Launcher3");
        appSignNum.add(":Launcher4");
        String activePorcess = "";
        String packageName = context.getPackageName();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
            // Stripping the package name turns the main process into an empty key that is not in
            // the list, and pkg:Launcher2 into :Launcher2.
            String key = info.processName.replace(packageName, "");
            Log.i(TAG, "tag  " + key);
            // remove is true only the first time a suffix is seen, so activePorcess ends as the
            // last distinct suffix in the process list's order.
            if (appSignNum.remove(key)) {
                activePorcess = key;
            }
        }
        int type = 1;
        String inactiveApp = "";
        // Type 1 reuses the last seen slot when all five are running; type 2 takes the lowest free
        // slot. Example: with pkg:Launcher0 and pkg:Launcher2 running, :Launcher1, :Launcher3 and
        // :Launcher4 remain, so the result is the nested class Launcher1 with type 2.
        if (appSignNum.isEmpty()) {
            if (activePorcess.isEmpty()) {
                inactiveApp = "com.meizu.creator.commons.extend.module.navigator.laucher.LauncherProcessActivity$Launcher4";
            } else {
                inactiveApp = "com.meizu.creator.commons.extend.module.navigator.laucher.LauncherProcessActivity$" +activePorcess.replace(":","");
            }
        } else {
            type = 2;
            inactiveApp = "com.meizu.creator.commons.extend.module.navigator.laucher.LauncherProcessActivity$" + appSignNum.get(0).replace(":", "");
        }

        return new ModelData(inactiveApp, type);
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
