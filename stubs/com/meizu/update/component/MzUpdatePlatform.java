package com.meizu.update.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meizu.update.UpdateInfo;
import com.meizu.update.check.BaseChecker;
import com.meizu.update.display.UpdateDisplayManager;
import com.meizu.update.util.PluginUpdateConfig;
import com.meizu.update.util.PluginUpdateInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the self-update SDK's front (com.meizu.update.component.MzUpdatePlatform), an
 * outside service. Checks run off the caller's thread through the library's BaseChecker, which asks
 * the update service stand-in; found updates are shown by UpdateDisplayManager. A manual check
 * moves the state that StateListeners see: checking, then latest version or new version found.
 * Plugin checks find no plugin update; pushes are ignored.
 */
public class MzUpdatePlatform {
    private static final long CHECK_TIMEOUT_MS = 10000;
    private static final int STATE_IDLE = 0;
    private static final int STATE_CHECKING = 1;
    private static final int STATE_LATEST = 2;
    private static final int STATE_FOUND = 3;

    private static final List<StateListener> sStateListeners = new ArrayList<>();
    private static int sState = STATE_IDLE;

    public static void checkUpdate(Context context, CheckListener listener) {
        check(context, listener, false);
    }

    public static void checkUpdateManual(Context context, final CheckListener listener) {
        setState(STATE_CHECKING);
        check(context, new CheckListener() {
            @Override
            public void onCheckEnd(int code, UpdateInfo info) {
                setState(code != 0 ? STATE_IDLE : info.mExistsUpdate ? STATE_FOUND : STATE_LATEST);
                listener.onCheckEnd(code, info);
            }
        }, true);
    }

    private static void check(Context context, CheckListener listener, final boolean manual) {
        final BaseChecker checker = new BaseChecker(context, listener, CHECK_TIMEOUT_MS);
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateInfo info = checker.invoke(manual);
                if (info != null) {
                    checker.endSuccess(info);
                } else {
                    checker.endError();
                }
            }
        }, "MzUpdateCheck").start();
    }

    public static void displayUpdateInfoSystemAlert(Context context, UpdateInfo info) {
        new UpdateDisplayManager(context, null, info, true).display();
    }

    public static void displayUpdateInfoManual(Activity activity, UpdateInfo info) {
        UpdateDisplayManager manager = new UpdateDisplayManager(activity, null, info, false);
        manager.setManualCheck(true);
        manager.display();
    }

    public static void handlePushMsg(Context context, String message) {
    }

    public static void handlePushMsg(Context context, Intent intent) {
    }

    /** The listener hears the current state at once, as its initial state. */
    public static void registerStateListener(Context context, StateListener listener) {
        int state;
        synchronized (sStateListeners) {
            sStateListeners.add(listener);
            state = sState;
        }
        listener.onStateChanged(state, true);
    }

    public static void unRegisterStateListener(Context context, StateListener listener) {
        synchronized (sStateListeners) {
            sStateListeners.remove(listener);
        }
    }

    private static void setState(int state) {
        List<StateListener> listeners;
        synchronized (sStateListeners) {
            sState = state;
            listeners = new ArrayList<>(sStateListeners);
        }
        for (StateListener listener : listeners) {
            listener.onStateChanged(state, false);
        }
    }

    public static void checkUpdateForPlugin(Context context, final PluginCheckListener listener,
            PluginUpdateConfig config) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onCheckEnd(0, Collections.<PluginUpdateInfo>emptyList());
            }
        }, "MzUpdatePluginCheck").start();
    }

    /** Never reached with the stand-in's empty plugin checks; answers failed. */
    public static void downloadByPluginUpdateInfo(Context context, PluginUpdateInfo info,
            DownloadEndListener listener) {
        listener.onDownloadEnd(2, null);
    }
}
