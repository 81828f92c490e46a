/*
 * Loads a separately installed plugin package and forwards the host app's ad settings and calls to
 * it. init stores the application context and app id, then runs the install either on a new thread
 * (when called on the main thread) or inline. Setters store their value in a static field and
 * raise a matching "was set" flag; install replays the flagged values into the plugin, and after
 * installation each setter forwards its value at once through PluginProxy. PluginProxy calls
 * static methods of the plugin's own manager class by reflection through the plugin class loader,
 * and passes every failure to handleException. Code that needs the plugin waits on sLock in
 * waitForInstall for at most sTimeout milliseconds, and only once; executeWhenPluginReady queues
 * callbacks that run on the main thread when the install ends.
 */
package com.meizu.advertise.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.meizu.advertise.label.TimestampMap;
import com.meizu.advertise.plugin.PluginConfig;
import com.meizu.advertise.plugin.PluginInfo;
import com.meizu.advertise.plugin.PluginManager;
import com.meizu.advertise.log.HostLogger;
import com.meizu.reflect.Reflect;
import com.meizu.statsapp.UsageStatsProxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdManager {
    private static String sAppId;
    /**
     * Application context. Once it is non-null, later init calls return early, and waitForInstall
     * and handleException treat null as "not initialized".
     */
    private static Context sContext;

    /**
     * Lock for the install hand-off. The install task sets sInstalled and calls notifyAll under
     * it, waitForInstall waits on it, and executeWhenPluginReady checks it here.
     */
    private static final Object sLock = new Object();
    /**
     * Becomes true when the install task ends, even if install threw or returned no plugin,
     * because it is set in a finally block. Nothing sets it back to false.
     */
    private static boolean sInstalled;
    /**
     * Set after the first timed wait, so later callers never block again even if the install is
     * still running.
     */
    private static boolean sWaited = false;
    private static final long TIMEOUT = 500;
    /**
     * Maximum wait in milliseconds. install forces it to 0 when PluginManager reports the plugin
     * as not installed, so waiters then skip the wait entirely.
     */
    private static long sTimeout = TIMEOUT;
    private static boolean sDebug = false;
    private static boolean sNightMode;

    private static Handler sMainHandler;
    private static String sToken;
    private static boolean sOpenApi;
    private static boolean sPreload;

    private static boolean sLocationEnable = true;
    private static OfflineNotice sOfflineNoticeFactory;
    private static String sUserAgent;

    private static boolean sBlockNetworkImage;

    /**
     * Each sSet flag records that the matching setter was called, so install replays only values
     * the host set explicitly and leaves the plugin's own defaults otherwise.
     */
    private static boolean sSetDebug;
    private static boolean sSetNightMode;
    private static boolean sSetFlymeToken;
    private static boolean sSetLocationEnable;
    private static boolean sSetOfflineNoticeFactory;
    private static boolean sSetBlockNetworkImage;

    /**
     * Returned by getAdDataLoader. onEventLib casts it back to read its timestamps map, which is
     * keyed by mzid.
     */
    private static TimestampMap sAdDataLoaderProxy = new TimestampMap();

    private static boolean sSetUserAgent;

    /**
     * All members are static; the private constructor prevents instances.
     */
    private AdManager() {
    }

    /**
     * Only the first call has any effect, because sContext is non-null afterwards and the method
     * is synchronized. A non-Application context is replaced by its application context, so a
     * short-lived context is not held in a static field. The plugin install starts before this
     * method returns.
     */
    public static synchronized void init(Context context, String appId) {
        if (sContext != null) {
            return;
        }

        if (context instanceof Application) {
            sContext = context;
        } else {
            sContext = context.getApplicationContext();
        }

        sAppId = appId;
        AdManager.installPlugin();
        Log.d("AdLog-Host", "package: " + context.getPackageName() + ", host version: 9.5.2, isDebug: false");
    }

    /**
     * Same as the two-argument init, except that isDebug goes to the plugin's (Context, boolean)
     * init through installPlugin(boolean).
     */
    public static synchronized void init(Context context, String appId, boolean isDebug) {
        if (sContext != null) {
            return;
        }

        if (context instanceof Application) {
            sContext = context;
        } else {
            sContext = context.getApplicationContext();
        }

        sAppId = appId;
        AdManager.installPlugin(isDebug);
        Log.d("AdLog-Host", "package: " + context.getPackageName() + ", host version: 9.5.2, isDebug: false");
    }

    /**
     * Stores the value for replay by install; once sInstalled is true, the value is also pushed to
     * the running plugin.
     */
    public static void setDebug(boolean isDebug) {
        sDebug = isDebug;
        sSetDebug = true;
        if (sInstalled) {
            PluginProxy.setDebugOnPlugin(isDebug);
        }
    }

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * Affects only waits that have not happened yet, and install may still overwrite it with 0.
     */
    public static void setTimeout(long timeoutInMillis) {
        sTimeout = timeoutInMillis;
    }

    /**
     * On the main thread, install runs on a new thread so its blocking work does not stall the UI;
     * on any other thread it runs inline, so init returns only after the install ends. The finally
     * block marks the install done and wakes waiters even if install throws. It then dispatches
     * queued callbacks while still holding sLock.
     */
    private static void installPlugin() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    install();
                } finally {
                    synchronized (sLock) {
                        sInstalled = true;
                        sLock.notifyAll();
                        dispatchPluginInstalled();
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(task, "AdSdk-plugin-load").start();
        } else {
            task.run();
        }
    }

    /**
     * Same flow as installPlugin(), but calls install(isDebug).
     */
    private static void installPlugin(final boolean isDebug) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    install(isDebug);
                } finally {
                    synchronized (sLock) {
                        sInstalled = true;
                        sLock.notifyAll();
                        dispatchPluginInstalled();
                    }
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(task, "AdSdk-plugin-load").start();
        } else {
            task.run();
        }
    }

    /**
     * Installs the plugin package through PluginManager with a fixed configuration. If a
     * PluginInfo comes back, the plugin is initialized with its own class loader and context, and
     * the recorded settings are replayed. If PluginManager returns null, nothing is replayed, yet
     * the caller still marks the install done.
     */
    private static PluginInfo install() {
        // Example: with the default of 500, a device where the plugin is not yet installed gets 0,
        // so waitForInstall returns at once instead of blocking for up to 500 ms.
        sTimeout = PluginManager.isPluginNotInstalled(sContext, "9.5.2") ? 0 : sTimeout;

        PluginConfig config = new PluginConfig();
        config.setFilePath("com.meizu.advertise.plugin");
        config.setHash("9.5.2");
        config.setPriority(9005002);
        config.setType("9.5.2");
        config.setName("com.meizu.advertise.plugin.apk");
        config.setActive(false);
        config.setForced(false);
        config.setValidator(new PluginUpdater(sContext));
        PluginInfo appPlugin = PluginManager.install(sContext, config);

        if (appPlugin != null) {
            // This loader is passed to each proxy call here on purpose. The OnPlugin variants go
            // through getClassLoader and waitForInstall, which on this same thread would wait up
            // to sTimeout for an install that cannot finish until this method returns.
            ClassLoader classLoader = appPlugin.getClassLoader();
            Context context = appPlugin.createContext(sContext);

            // Location is applied before the plugin's init, while the other settings follow it, so
            // this value is already in place when init runs.
            if (sSetLocationEnable) {
                PluginProxy.setLocationEnable(sLocationEnable, classLoader);
                HostLogger.debug("install: Proxy.setLocationEnable");
            }

            PluginProxy.initPlugin(context, classLoader);
            HostLogger.debug("installApp: Proxy.init");

            PluginProxy.setAppId(sAppId, classLoader);

            if (sSetDebug) {
                PluginProxy.setDebug(sDebug, classLoader);
            }
            if (sSetNightMode) {
                PluginProxy.setNightMode(sNightMode, classLoader);
            }
            if (sSetFlymeToken) {
                PluginProxy.setFlymeToken(sToken, sOpenApi, classLoader);
            }
            if (sSetOfflineNoticeFactory) {
                PluginProxy.setOfflineNoticeFactory(sOfflineNoticeFactory, classLoader);
            }
            // preload() sets sPreload even before install, so a preload requested early runs here
            // once the plugin is up.
            if (sPreload) {
                PluginProxy.preload(classLoader);
            }
            if (sSetBlockNetworkImage) {
                PluginProxy.setBlockNetworkImage(sBlockNetworkImage, classLoader);
            }
            if (sSetUserAgent) {
                PluginProxy.setUserAgentOnPlugin(sUserAgent, classLoader);
            }
        }

        return appPlugin;
    }

    /**
     * Identical to install(), except that the plugin is initialized through its (Context, boolean)
     * init with isDebug.
     */
    private static PluginInfo install(final boolean isDebug) {
        sTimeout = PluginManager.isPluginNotInstalled(sContext, "9.5.2") ? 0 : sTimeout;

        PluginConfig config = new PluginConfig();
        config.setFilePath("com.meizu.advertise.plugin");
        config.setHash("9.5.2");
        config.setPriority(9005002);
        config.setType("9.5.2");
        config.setName("com.meizu.advertise.plugin.apk");
        config.setActive(false);
        config.setForced(false);
        config.setValidator(new PluginUpdater(sContext));
        PluginInfo appPlugin = PluginManager.install(sContext, config);

        if (appPlugin != null) {
            ClassLoader classLoader = appPlugin.getClassLoader();
            Context context = appPlugin.createContext(sContext);

            if (sSetLocationEnable) {
                PluginProxy.setLocationEnable(sLocationEnable, classLoader);
                HostLogger.debug("install: Proxy.setLocationEnable");
            }

            PluginProxy.initPluginWithDebug(context, classLoader, isDebug);
            HostLogger.debug("installApp: Proxy.init");

            PluginProxy.setAppId(sAppId, classLoader);

            if (sSetDebug) {
                PluginProxy.setDebug(sDebug, classLoader);
            }
            if (sSetNightMode) {
                PluginProxy.setNightMode(sNightMode, classLoader);
            }
            if (sSetFlymeToken) {
                PluginProxy.setFlymeToken(sToken, sOpenApi, classLoader);
            }
            if (sSetOfflineNoticeFactory) {
                PluginProxy.setOfflineNoticeFactory(sOfflineNoticeFactory, classLoader);
            }
            if (sPreload) {
                PluginProxy.preload(classLoader);
            }
            if (sSetBlockNetworkImage) {
                PluginProxy.setBlockNetworkImage(sBlockNetworkImage, classLoader);
            }
            if (sSetUserAgent) {
                PluginProxy.setUserAgentOnPlugin(sUserAgent, classLoader);
            }
        }

        return appPlugin;
    }

    /**
     * Waits at most once per process, for up to sTimeout ms, until the install task signals sLock.
     * It returns true without waiting when init was never called, when the install is already
     * done, when the timeout is 0 or less, or when a wait already happened. It returns false only
     * after a wait that ends with the plugin still not installed.
     */
    private static boolean waitForInstall() {
        if (sContext == null) {
            HostLogger.error("Uninitialized");
            return true;
        }

        if (sInstalled) {
            return true;
        }

        if (sTimeout <= 0) {
            return true;
        }

        if (sWaited) {
            return true;
        }

        boolean timeout = false;

        synchronized (sLock) {
            // sInstalled is checked again under the lock because the install task may have
            // finished and notified after the unlocked check. Without this check, the thread would
            // wait the full timeout for a notify that already happened.
            if (!sInstalled) {
                try {
                    // wait releases sLock, so the install task's finally block can take it and
                    // call notifyAll. A timeout and an interruption both fall through to the
                    // finally block.
                    sLock.wait(sTimeout);
                } catch (InterruptedException e) {
                    HostLogger.logError("Interrupted!", e);
                } finally {
                    // Set even on interruption, so no caller waits a second time.
                    sWaited = true;
                    if (!sInstalled) {
                        HostLogger.error("plugin is not installed complete.");
                        timeout = true;
                    }
                }
            }
        }

        return !timeout;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Waits for the install as waitForInstall allows, then looks the loader up from PluginManager
     * by package name, whatever the outcome of the wait.
     */
    public static ClassLoader getClassLoader() throws Exception {
        waitForInstall();
        return PluginManager.getClassLoader("com.meizu.advertise.plugin");
    }

    /**
     * Sends a GET to the given URL on its own thread and returns at once; the response is not
     * passed back.
     */
    public static void onDownloadComplete(String downloadCompleteUrl) {
        sendRequestWithHttpURLConnection(downloadCompleteUrl);
    }

    public static void onInstallComplete(String installCompleteUrl) {
        sendRequestWithHttpURLConnection(installCompleteUrl);
    }

    /**
     * Connect and read timeouts are 8000 ms each. The body is read line by line to the end, any
     * exception is only printed, and the reader and connection are closed in finally whether or
     * not the request succeeded.
     */
    private static void sendRequestWithHttpURLConnection(final String url) {
        //开启线程来发起网络请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                BufferedReader reader = null;
                try {
                    URL surl = new URL(url);
                    connection = (HttpURLConnection) surl.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    InputStream in = connection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Waits for the install like getClassLoader, then has PluginManager build a context for the
     * plugin package from the given context.
     */
    public static Context newPluginContext(Context context) throws Exception {
        waitForInstall();

        return PluginManager.getPluginContext(context, "com.meizu.advertise.plugin");
    }

    /**
     * Every PluginProxy failure ends up here. Before init it only logs, since onPluginError needs
     * sContext; after init it logs the error and reports it to PluginManager against the plugin
     * package.
     */
    public static void handleException(Exception e) {
        if (sContext == null) {
            HostLogger.error("Uninitialized!");
            return;
        }

        HostLogger.logError("handle exception", e);
        PluginManager.onPluginError(sContext, e, "com.meizu.advertise.plugin");
    }

    /**
     * Stores the value for replay by install and, once installed, pushes it to the plugin at once.
     */
    public static void setNightMode(boolean nightMode) {
        sNightMode = nightMode;
        sSetNightMode = true;
        if (sInstalled) {
            PluginProxy.setNightModeOnPlugin(nightMode);
        }
    }

    /**
     * After the install, asks the plugin, and gets false if the reflective call fails. Before the
     * install, returns true only if the host explicitly set night mode on: setNightMode(true)
     * gives true, no call at all gives false.
     */
    public static boolean isNightMode() {
        if (sInstalled) {
            return PluginProxy.isNightMode();
        }
        return sSetNightMode && sNightMode;
    }

    /**
     * Always records the request so that install runs the preload later. Returns the plugin's
     * answer only if the plugin is already installed; otherwise returns false, although the
     * preload still happens during the install.
     */
    public static boolean preload() {
        sPreload = true;
        return sInstalled && PluginProxy.preloadOnPlugin();
    }

    /**
     * Hands out the TimestampMap typed as CacheHolder; onEventLib depends on it staying a
     * TimestampMap when it casts it back.
     */
    public static CacheHolder getAdDataLoader() {
        return sAdDataLoaderProxy;
    }

    /**
     * Same store-then-forward pattern; install replays this value before the plugin's init.
     */
    public static void setLocationEnable(boolean enable) {
        sLocationEnable = enable;
        sSetLocationEnable = true;
        if (sInstalled) {
            PluginProxy.setLocationEnableOnPlugin(enable);
            HostLogger.debug("installApp: Proxy.setLocationEnable");
        }
    }

    public static boolean isLocationEnable() {
        return sLocationEnable;
    }

    /**
     * Creates one Handler on the main looper the first time it is needed, then posts to it. The
     * runnable always runs later on the main thread, even when this is called from the main
     * thread.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }

        sMainHandler.post(runnable);
    }

    /**
     * Stores the token and openApi flag as a pair; install replays both together, or they are
     * pushed to the plugin at once if it is installed.
     */
    public static void setFlymeToken(String token, boolean openApi) {
        sToken = token;
        sOpenApi = openApi;
        sSetFlymeToken = true;
        if (sInstalled) {
            PluginProxy.setFlymeTokenOnPlugin(token, openApi);
        }
    }

    /**
     * For a data_load event whose mzid has a recorded start time, replaces request_time with the
     * time from that start to the request and adds back_time as the time from the request to now.
     * Example: start 1000, request_time 1300 and now 1800 give request_time 300 and back_time 500.
     * Any other event, or an mzid with no start time, is forwarded unchanged.
     */
    private static void onEventLib(String eventId, String traceId, Map<String, String> map) {
        if (eventId.equals("data_load")) {
            String mzid = map.get("mzid");
            String request_time = map.get("request_time");
            HashMap<String, Long> timestamps = ((TimestampMap) getAdDataLoader()).timestamps;
            if (timestamps.containsKey(mzid)){
                long start = timestamps.get(mzid);
                // Now comes from SystemClock.elapsedRealtime(), so the stored start and
                // request_time must use that clock. A missing or non-numeric request_time makes
                // parseLong throw.
                long nativeTime = Long.parseLong(request_time) - start;
                long network_time = SystemClock.elapsedRealtime() - Long.parseLong(request_time);

                map.put("request_time", String.valueOf(nativeTime));
                map.put("back_time", String.valueOf(network_time));
                // The entry is removed so the same mzid is not timed twice; map must therefore be
                // mutable, since it is written here.
                timestamps.remove(mzid);
            }
        }
        com.meizu.statsapp.v3.d.a().a(eventId, traceId, map, "com.meizu.advertise");
    }

    /**
     * Event reports use the online UsageStatsProxy instance, while page start and stop use the
     * regular instance.
     */
    private static void onEvent(final String eventId, final String eventCategory, final Map<String, String> map) {
        UsageStatsProxy.getOnlineInstance(sContext, true).onEvent(eventId, eventCategory, map);
    }

    private static void onPageStart(String pageName) {
        UsageStatsProxy.getInstance(sContext, true).onPageStart(pageName);
    }

    private static void onPageStop(String pageName) {
        UsageStatsProxy.getInstance(sContext, true).onPageStop(pageName);
    }

    /**
     * Stored for replay by install; once installed, it is pushed to the plugin wrapped in a proxy
     * by setOfflineNoticeFactory.
     */
    public static void setOfflineNoticeFactory(OfflineNotice factory) {
        sOfflineNoticeFactory = factory;
        sSetOfflineNoticeFactory = true;
        if (sInstalled) {
            PluginProxy.setOfflineNoticeFactoryOnPlugin(factory);
        }
    }

    /**
     * Same store-then-forward pattern as the other setters.
     */
    public static void setBlockNetworkImage(boolean blockNetworkImage) {
        sBlockNetworkImage = blockNetworkImage;
        sSetBlockNetworkImage = true;
        if (sInstalled) {
            PluginProxy.setBlockNetworkImageOnPlugin(blockNetworkImage);
        }
    }

    public static boolean isBlockNetworkImage() {
        return sBlockNetworkImage;
    }

    public static void setUserAgent(String ua) {
        sUserAgent = ua;
        sSetUserAgent = true;
        if (sInstalled) {
            PluginProxy.setUserAgent(sUserAgent);
        }
    }

    /**
     * Forwarded with no sInstalled check, so the call may first wait in getClassLoader for the
     * install.
     */
    public static void installApp(int pid, final String extra, int adId, String eventId) {
        PluginProxy.installApp(pid, extra, adId, eventId);
    }

    public static void setAdStatusListener(StatusChangeListener listener, String extra) {
        PluginProxy.setAdStatusListener(listener, extra);
    }

    public static void removeAdStatusListener(String extra) {
        PluginProxy.removeAdStatusListener(extra);
    }

    /**
     * Returns null without waiting while the install is not done, and also returns null if the
     * reflective call fails.
     */
    public static ObjectWrapper getData(Intent intent) {
        if (sInstalled) {
            return PluginProxy.getData(intent);
        }
        return null;
    }

    /**
     * Forwarded to the plugin after a possible wait; returns null on failure.
     */
    public static String buildAdRequest() {
        return PluginProxy.buildAdRequest();
    }

    /**
     * Returns 0 when the reflective call fails.
     */
    public static int getApiVersion() {
        return PluginProxy.getApiVersion();
    }

    /**
     * Returns null when the plugin returns null or the call fails.
     */
    public static ObjectWrapper parseAdResponse(String response, String position) {
        return PluginProxy.parseAdResponse(response, position);
    }

    /**
     * Filled only by executeWhenPluginReady and emptied by dispatchPluginInstalled, both while
     * holding sLock.
     */
    private static final List<PluginReadyCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Called under sLock from the install task. Posts each non-null callback to the main thread,
     * then clears the list, so each queued callback runs once. sInstalled is already true, so
     * later registrations run at once instead of being queued.
     */
    private static void dispatchPluginInstalled() {
        for (final PluginReadyCallback cb : callbacks) {
            if (cb != null) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.onReady();
                    }
                });
            }
        }
        callbacks.clear();
    }

    /**
     * If the install is done, runs the callback right away on the calling thread while holding
     * sLock. Otherwise it queues the callback, skipping one that is already queued by equals, for
     * a later run on the main thread. Checking and adding under sLock keeps a callback from being
     * added after dispatch has cleared the list. A null callback throws if the install is done,
     * and is skipped at dispatch otherwise.
     */
    public static void executeWhenPluginReady(PluginReadyCallback callback) {
        synchronized (AdManager.sLock) {
            if (AdManager.sInstalled) {
                HostLogger.debug("executeWhenPluginReady: plugin installed");
                callback.onReady();
            } else {
                HostLogger.debug("executeWhenPluginReady: plugin not installed");
                if (!callbacks.contains(callback)) {
                    AdManager.callbacks.add(callback);
                }
            }
        }
    }

    /**
     * Forwarded to the plugin's release, which may first wait for the install through
     * getClassLoader.
     */
    public static void release() {
        PluginProxy.release();
    }

    /**
     * Notified once the install task ends, whether or not a plugin was loaded.
     */
    public interface PluginReadyCallback {
        void onReady();
    }

    /**
     * Each method looks up a static method of the plugin's manager class by exact parameter types
     * and invokes it with a null receiver. Methods that take a ClassLoader are the ones install
     * uses. The others get the loader through AdManager.getClassLoader, so they may block in
     * waitForInstall. On any failure they call handleException and return a default value.
     */
    public static class PluginProxy {
        static void initPlugin(Context context, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("init", Context.class).invoke(null, context);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void initPluginWithDebug(Context context, ClassLoader classLoader, boolean isDebug) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("init", Context.class, boolean.class).invoke(null, context, isDebug);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setAppId(String appId, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("setAppId", String.class).invoke(null, appId);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setNightMode(boolean nightMode, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("setNightMode", boolean.class).invoke(null, nightMode);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setNightModeOnPlugin(boolean nightMode) {
            try {
                setNightMode(nightMode, AdManager.getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }

        static boolean isNightMode() {
            try {
                // A null result would fail when unboxed; that exception is caught like any other,
                // and the method returns false.
                return (Boolean) Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager").method("isNightMode").invoke(null);
            } catch (Exception e) {
                handleException(e);
            }

            return false;
        }

        static boolean preload(ClassLoader classLoader) {
            try {
                return (Boolean) Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("preload").invoke(null);
            } catch (Exception e) {
                handleException(e);
            }

            return false;
        }

        static boolean preloadOnPlugin() {
            try {
                return preload(AdManager.getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
            return false;
        }

        static void setLocationEnable(boolean enable, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("setLocationEnable", boolean.class).invoke(null, enable);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setLocationEnableOnPlugin(boolean enable) {
            try {
                setLocationEnable(enable, AdManager.getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setFlymeToken(String token, boolean openApi, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("setFlymeToken", String.class, boolean.class).invoke(null, token, openApi);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setFlymeTokenOnPlugin(String token, boolean openApi) {
            try {
                setFlymeToken(token, openApi, AdManager.getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setDebug(boolean debug, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("setDebug", boolean.class).invoke(null, debug);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setDebugOnPlugin(boolean debug) {
            try {
                setDebug(debug, AdManager.getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setOfflineNoticeFactoryOnPlugin(OfflineNotice factory) {
            try {
                setOfflineNoticeFactory(factory, AdManager.getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }

        /**
         * The method is looked up with the parameter type the invocation handler supplies, and it
         * receives a proxy built around factory rather than factory itself.
         */
        static void setOfflineNoticeFactory(OfflineNotice factory, ClassLoader classLoader) {
            try {
                Class noticeFactoryClass = OfflineNotice.OfflineNoticeInvocationHandler.getOfflineNoticeClass();
                Object noticeFactory = OfflineNotice.OfflineNoticeInvocationHandler.createProxy(factory);
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("setOfflineNoticeFactory", noticeFactoryClass)
                        .invoke(null, noticeFactory);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setBlockNetworkImage(boolean blockNetworkImage, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("setBlockNetworkImage", boolean.class)
                        .invoke(null, blockNetworkImage);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static void setBlockNetworkImageOnPlugin(boolean blockNetworkImage) {
            try {
                setBlockNetworkImage(blockNetworkImage, AdManager.getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }

        /**
         * The plugin's result is wrapped through ObjectWrapper.Wrapper.of before it is returned.
         */
        static ObjectWrapper getData(Intent intent) {
            try {
                Object ret = Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager").method("getData", Intent.class).invoke(null, intent);
                return ObjectWrapper.Wrapper.of(ret);
            } catch (Exception e) {
                handleException(e);
            }

            return null;
        }

        public static void setUserAgent(String ua) {
            try {
                setUserAgentOnPlugin(ua, AdManager.getClassLoader());
            } catch (Exception e) {
                handleException(e);
            }
        }

        /**
         * The outer catch covers getClassLoader and the inner catch covers the reflective call;
         * both go to handleException.
         */
        public static void installApp(int pid, final String extra, int adId, String eventId) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                try {
                    Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("installApp", int.class, String.class, int.class, String.class).invoke(null, pid, extra, adId, eventId);
                } catch (Exception e) {
                    handleException(e);
                }
            } catch (Exception e) {
                handleException(e);
            }
        }

        /**
         * Like setOfflineNoticeFactory: the listener is passed as a proxy, with the parameter type
         * taken from its invocation handler.
         */
        public static void setAdStatusListener(StatusChangeListener listener, String extra) {
            try {
                Class statusListenerClass = StatusChangeListener.StatusChangeListenerInvocationHandler.getStatusListenerClass();
                Object mListener = StatusChangeListener.StatusChangeListenerInvocationHandler.createProxy(listener);
                Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager").method("setAdStatusListener", statusListenerClass, String.class).invoke(null, mListener, extra);
            } catch (Exception e) {
                handleException(e);
            }
        }

        public static void removeAdStatusListener(String extra) {
            try {
                ClassLoader classLoader = AdManager.getClassLoader();
                try {
                    Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("removeAdStatusListener", String.class).invoke(null, extra);
                } catch (Exception e) {
                    handleException(e);
                }
            } catch (Exception e) {
                handleException(e);
            }
        }

        /**
         * Also used by install with the loader it already holds, so the replay does not go through
         * waitForInstall.
         */
        private static void setUserAgentOnPlugin(String ua, ClassLoader classLoader) {
            try {
                Reflect.from(classLoader, "com.meizu.advertise.plugin.AdManager").method("setUserAgent", String.class)
                        .invoke(null, ua);
            } catch (Exception e) {
                handleException(e);
            }
        }

        private static void release() {
            try {
                Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager").method("release")
                        .invoke(null);
            } catch (Exception e) {
                handleException(e);
            }
        }

        static String buildAdRequest() {
            try {
                return (String) Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager").method("buildAdRequest")
                        .invoke(null);
            } catch (Exception e) {
                handleException(e);
            }

            return null;
        }

        /**
         * The boxed result is unboxed; a failed or null result ends in the catch block, which
         * returns 0.
         */
        static int getApiVersion() {
            try {
                return (Integer) Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager").method("getApiVersion")
                        .invoke(null);
            } catch (Exception e) {
                handleException(e);
            }

            return 0;
        }

        /**
         * A null from the plugin is returned as null rather than wrapped.
         */
        static ObjectWrapper parseAdResponse(String response, String position) {
            try {
                Object ret = Reflect.from(AdManager.getClassLoader(), "com.meizu.advertise.plugin.AdManager").method("parseAdResponse", String.class, String.class)
                        .invoke(null, response, position);
                if (ret != null) {
                    return ObjectWrapper.Wrapper.of(ret);
                }
            } catch (Exception e) {
                handleException(e);
            }
            return null;
        }
    }
}
