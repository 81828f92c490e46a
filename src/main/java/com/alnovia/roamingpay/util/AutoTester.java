/*
 * Runs and tracks an automatic activation test. startTest picks an available order, saves its id
 * and type in a private preference file, and activates it, or deactivates it first if it is
 * already in use. The saved id lets init restore inProgress and recoverAutoTest resume the test in
 * a new process. recordResult keeps total and failure counts; on success, it stops the log
 * reporter and deletes log folders written since the last reporter start. Activation and
 * deactivation failures are appended to text files while a test is in progress.
 */
package com.alnovia.roamingpay.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.alnovia.roamingpay.area.HistoryOrderManager;
import com.alnovia.roamingpay.area.Order;
import com.alnovia.roamingpay.account.FlymeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AutoTester {

    /**
     * inProgress is restored across processes by init; running is set only by updateState in this
     * process, so recoverAutoTest can tell a test to resume from one already running.
     */
    private static boolean inProgress;// 自动测试进行状态
    private static boolean running; // 自动测试循环状态
    private static boolean debugMode; // 用来打开日志等功能
    /**
     * Start of the log window used by deleteCurrentLog; 0 until init or updateLogPrintState sets
     * it.
     */
    private static long logStartTime;

    public static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("rp_test_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A null or unavailable order is replaced by the first available order of the type. The test
     * stops with an alert when none exists, when the order lacks its IMSI and there is no network,
     * or when airplane mode is on.
     */
    public static void startTest(Context ctx, Order order, int type){
        if(order == null || !order.isAvailable()) {
            order = findActiveOrder(type);
        }
        if (order != null && order.isAvailable() ) {
            if(order.isImsiMissed() && !RoamingPayUtils.isSoftSimNetworkReady()){
                RoamingPayUtils.createAlertDialog(ctx, "请先连网生成套餐");
                AutoTester.stopAutoTest(ctx);
                return;
            }

            if(RoamingPayUtils.isAirplaneModeOn()){
                RoamingPayUtils.createAlertDialog(ctx, "请先关闭飞行模式");
                AutoTester.stopAutoTest(ctx);
                return;
            }

            // State is saved before activation starts, so a restart during activation can still
            // resume.
            updateState(ctx, order, true);

            // An order that is in use or activating is deactivated first; the toast tells the user
            // that testing starts after that.
            if(!order.isUsing() && !order.isActivating()) {
                OrderManager.getInstance(order).activate(order);
            }else{
                RoamingPayUtils.showLongToast("套餐已启用，正在停用.., 停用完成后将开始自动激活测试");
                OrderManager.getInstance(order).deactivate(order);
            }
        }else{
            RoamingPayUtils.createAlertDialog(ctx, "没有可用订单, 请先购买套餐");
            AutoTester.stopAutoTest(ctx);
        }
    }

    public static void recoverAutoTest(Context ctx){
        if(!running && isInProgress()){
            SharedPreferences sp = AutoTester.getPrefs(ctx);
            // Only types 0 and 1 resume; -1 is what updateState writes on stop.
            int type = sp.getInt("auto_order_type", -1);
            if(type == 1 || type == 0){
                // This is null unless the saved order is still in use; startTest then falls back
                // to the first available order when the lookup gives none.
                String orderId = getSavedOrderId(ctx, type);
                HistoryOrderManager mgr = HistoryOrderManager.getManagerForType(type);
                Order order = mgr.findOrderById(orderId);
                LogUtils.debug("AutoTester", "recoverAutoTester... ");
                AutoTester.startTest(ctx, order, type);
            }
        }
    }

    public static void stopAutoTest(Context ctx){
        updateLogPrintState(false);
        updateState(ctx, null, false);
    }

    /**
     * With start true, order must be non-null. Stop writes an empty id and type -1 but keeps the
     * last start time.
     */
    private static void updateState(Context ctx, Order order, boolean start){
        LogUtils.debug("AutoTester", "updateState... " + (start?"start":"stop"));
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.putString("auto_order_id", start ? order.orderId : "");
        editor.putInt("auto_order_type", start ? order.getSourceType() : -1);
        if(start){
            editor.putLong("auto_start_last_time", System.currentTimeMillis());
        }
        editor.apply();

        running = start;
        setInProgress(start);
    }

    public static long getLastStartTime(Context ctx){
        return getPrefs(ctx).getLong("auto_start_last_time", 0);
    }

    /**
     * Returns the saved id only when its order is found and in use, otherwise null.
     */
    public static String getSavedOrderId(Context ctx, int type){
        SharedPreferences sp = AutoTester.getPrefs(ctx);
        String orderId = sp.getString("auto_order_id", "");
        if(!TextUtils.isEmpty(orderId)) {
            HistoryOrderManager mgr = HistoryOrderManager.getManagerForType(type);
            Order order = mgr.findOrderById(orderId);
            if (order != null && order.isUsing()) {
                return orderId;
            }
        }
        return null;
    }

    /**
     * Total always grows by one; failures grow only on failure, e.g. total 4 and fail 1 become 5
     * and 2 after a failure.
     */
    public static void recordResult(Context ctx, boolean success){
        if(!isEnabled()) {
            return;
        }

        int total = getTotalCount(ctx);
        int fail = getFailCount(ctx);

        getPrefs(ctx).edit()
                .putInt("auto_test_total_count", total + 1)
                .putInt("auto_test_fail_count", success ? fail : fail + 1)
                .apply();

        if(success){
            updateLogPrintState(false);
            deleteCurrentLog(); // 成功时，日志可以删掉
        }
    }

    /**
     * Lenient parsing; a name that fails to parse yields the current time, which lies past
     * deleteCurrentLog's window, so such folders are kept.
     */
    public static Date parseLogDate(String dir){
        SimpleDateFormat fmt = new SimpleDateFormat("yy-MM-dd--HH-mm-ss");
        fmt.setLenient(true);
        Date date;
        try {
            date = fmt.parse(dir);
        } catch (Exception e) {
            date = new Date();
        }
        return date;
    }

    /**
     * Children are deleted first because a directory must be empty to delete. The first failure
     * stops the walk, leaves the rest in place and returns false.
     */
    private static boolean deleteRecursively(File file){
        if(file == null){
            return false;
        }
        if(file.isDirectory()){
            String[] files = file.list();
            if(files != null) {
                for (int i = 0; i < files.length; i++) {
                    File subFile = new File(file, files[i]);
                    if(!deleteRecursively(subFile)){
                        LogUtils.debug("AutoTester", "failed to deleteFile: " + file);
                        return false;
                    }
                }
            }
        }

        if(!file.delete()) {
            LogUtils.debug("AutoTester", "failed to deleteFile: " + file);
            return false;
        }
        return true;
    }

    public static void deleteCurrentLog(){
        if(!isEnabled()) {
            return;
        }

        LogUtils.debug("AutoTester", "deleteCurrentLog(), delete log...");
        // 允许误差, 提前一秒
        final long thresholdStartTime = logStartTime - 1000;
        final long thresholdEndTime = System.currentTimeMillis();
        new ThreadTaskPoster.ThreadTask(){
            @Override
            protected void doInBackground() {
                File path = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/log");
                if(path.exists() && path.isDirectory()){
                    File[] files = path.listFiles();
                    if(files != null){
                        for(File file: files){
                            String name = file.getName();
                            Date logDate = parseLogDate(name);
                            long logTime = logDate.getTime();

                            LogUtils.debug("AutoTester", "deleteCurrentLog(), check log: " + name
                                    + ", logDate: " + logDate.toLocaleString()
                                    + ", startTime: " + new Date(thresholdStartTime).toLocaleString());

                            // The window is half-open: a folder dated exactly at the end time is
                            // kept.
                            if(thresholdStartTime <= logTime && logTime < thresholdEndTime) {
                                if(deleteRecursively(file)) {
                                    LogUtils.debug("AutoTester", "deleteCurrentLog(), log files deleted: " + name);
                                }else{
                                    LogUtils.debug("AutoTester", "deleteCurrentLog(), failed to delete log files: " + name);
                                }
                            }else{
                                LogUtils.debug("AutoTester", "deleteCurrentLog(), donot delete old log: " + name);
                            }
                        }
                    }
                }
            }
        }.startDelayed(10000);
    }

    public static int getTotalCount(Context ctx){
        return getPrefs(ctx).getInt("auto_test_total_count", 0);
    }

    public static int getFailCount(Context ctx){
        return getPrefs(ctx).getInt("auto_test_fail_count", 0);
    }

    public static int getDeactivateFailCount(Context ctx){
        return getPrefs(ctx).getInt("auto_test_dfail_count", 0);
    }

    /**
     * Returns the first available order in the manager's list order, or null.
     */
    private static Order findActiveOrder(int type){
        HistoryOrderManager mgr = HistoryOrderManager.getManagerForType(type);
        List<Order> orders = mgr.getOrders();

        for(Order order: orders){
            if(order.isAvailable()){
                return order;
            }
        }
        return null;
    }

    // 激活失败日志
    public static void logActivateFailure(String info){
        // Only the text file is written here; no counter is kept for activation failures.
        if(!isInProgress()) {
            return;
        }

        RoamingPayUtils.appendTextToFile(Environment.getExternalStorageDirectory().getPath()
                        + "/00rp/activatefailure.txt",
                info + "_" + MediaUtils.formatTime(System.currentTimeMillis()));
    }

    // 去激活失败日志
    public static void logDeactivateFailure(Context ctx, String info){
        if(!isInProgress()) {
            return;
        }

        // Deactivation failures are also counted in preferences, unlike activation failures.
        int count = getDeactivateFailCount(ctx);
        getPrefs(ctx).edit()
                .putInt("auto_test_dfail_count", count + 1)
                .apply();

        RoamingPayUtils.appendTextToFile(Environment.getExternalStorageDirectory().getPath()
                        + "/00rp/deactivatefailure.txt",
                info + "_" + MediaUtils.formatTime(System.currentTimeMillis()));
    }


    public static void updateLogPrintState(boolean enabled){
        // Ignored unless a test is in progress or debugMode is set.
        if(!isEnabled()){
            return;
        }

        LogUtils.debug("AutoTester", "updateLogPrintState() " + enabled);

        if(enabled) {
            // logStartTime only moves when the reporter really starts, so deleteCurrentLog keeps
            // using the last real start.
            if(LogReporter.start(FlymeEnvironment.getAppContext())){
                logStartTime = System.currentTimeMillis();
            }
        }else{
            LogReporter.stop(FlymeEnvironment.getAppContext());
        }
    }

    public static void init(Context ctx){
        // inProgress is restored only when the tester is enabled and a non-empty order id is
        // saved.
        setInProgress(DebugHelper.rpTesterEnabled && !TextUtils.isEmpty(getPrefs(ctx).getString("auto_order_id", null)));
        if(AutoTester.isEnabled()){
            // A reporter left running by an earlier process does not start again; the window then
            // starts now.
            if(LogReporter.start(ctx) || logStartTime == 0){
                logStartTime = System.currentTimeMillis();
            }
        }
    }

    public static boolean isInProgress() {
        return inProgress;
    }

    private static void setInProgress(boolean enabled) {
        LogUtils.debug("AutoTester", "setInProgress() " + enabled);
        AutoTester.inProgress = enabled;
    }

    public static boolean isEnabled(){
        // Log handling runs during a test or in debugMode.
        return inProgress || debugMode;
    }
}
