/*
 * Keeps a static reference to itself, installs a crash handler at process start and defers most
 * setup until onUserEnter. onUserEnter sets up the statistics client, the Weex SDK with its
 * adapters, modules and permission list, the app's Initializer and one more SDK. It then clears
 * the static reference.
 */
package com.alnovia.roamingpay.ui;

import android.app.Application;

import com.alnovia.roamingpay.error.ErrorInfoFactory;
import com.alnovia.roamingpay.util.Initializer;
import com.alnovia.roamingpay.util.LogUtils;
import com.alnovia.roamingpay.util.ThreadTaskPoster;
import com.alnovia.weexmanager.ToastModule;
import com.alnovia.weexmanager.UsageLogModule;
import com.alnovia.weexmanager.WXModuleInterface;
import com.meizu.creator.commons.SDKEngine;
import com.meizu.creator.commons.utils.PermissionManager;
import com.taobao.weex.InitConfig;

public class RoamingPayApplication extends Application {

    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    private static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Captured before CrashHandler is installed so the crash handler can delegate to the
        // previous handler; swapping these lines would make it delegate to itself.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());


        com.c.a.a_2.a(this);
    }

    public static void onUserEnter() {
        LogUtils.debug("RoamingPayApplication", "onUserEnter");

        com.meizu.statsapp.v3.d.a(instance, com.meizu.statsapp.v3.c.APP, "YOUR_STATS_APP_KEY");

        initWeex();
        Initializer.initialize(instance);

        sdk.meizu.traffic.c.a(instance);

        // initWeex and the calls above read instance, so clearing it must come last.
        instance = null;
    }

    private static void initWeex() {
        InitConfig initConfig = new InitConfig.Builder()
                .a(new com.alnovia.weexmanager.ImageAdapter())// 配置weex adapter
                .a(new com.alnovia.weexmanager.HttpAdapter())
                .build();
        SDKEngine.initialize(instance, initConfig);

        // Failures here are printed and swallowed, so Initializer.initialize still runs
        // afterwards.
        try {
            SDKEngine.registerModule("ex-interface", WXModuleInterface.class);
            SDKEngine.registerModule("ex-toast", ToastModule.class);
            SDKEngine.registerModule("ex-usage", UsageLogModule.class);
            //注册权限名称
            String permissionName = "[{ \"key\": \"Location\", \"permission\": false }]";
            PermissionManager.getInstance().setPermissions(permissionName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(final Thread thread, final Throwable throwable) {
            // The error record is written on a background task; the sleep below gives it 3 s
            // before the crash is passed on.
            new ThreadTaskPoster.ThreadTask() {

                @Override
                protected void doInBackground() {
                    ErrorInfoFactory.create(24).add(throwable.getMessage(), LogUtils.describeError(throwable));
                }

            }.execute();
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
            }
            // Null when no handler existed before; the crash then stops here after being recorded.
            if (null != defaultExceptionHandler) {
                defaultExceptionHandler.uncaughtException(thread, throwable);
            }
        }

    }

}
