/*
 * Turns the SDK's typed tracking calls (launches, load counts, timings, exceptions, page states,
 * raw events) into events on a single ITrack, which initTrace creates as a UsageStatsTrack. The
 * shared state is one lazily built singleton holding that tracker, so initTrace must run first:
 * until then every call returns without reporting, though the page-state calls still fill the map.
 * Most methods add fixed keys such as the package name, a type and a duration into the caller's
 * map, then send it under one of the category ids below through onEventLib.
 */
package com.meizu.creator.commons.track;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class TrackManager implements ITrackApplication {
    /**
     * Category ids passed as event ids; the type entry in the params tells apart events that share
     * one, e.g. EVENT_TIME carries load_js_framework, download_js_bundle, render_jsbundle and
     * use_weex_page.
     */
    private static final String EVENT_TIME = "event_time";
    private static final String EVENT_COUTING = "event_counting";
    private static final String EVENT_COUTING_LAUNCH = "event_counting_launch";
    private static final String EVENT_PAGE = "event_page";
    private static final String EVENT_EXCEPTION = "event_exception";
    private static final String EVENT_SDK_INFO = "event_sdk_info";

    /**
     * Null until the first initTrace; every reporting method checks it before forwarding.
     */
    private ITrack mTrack;
    private static TrackManager sInstance;
    private String packageName;

    /**
     * The null test outside the lock skips locking once the instance exists; the test inside stops
     * two first callers from each building one.
     */
    public static TrackManager getInstance() {
        if (sInstance == null) {
            synchronized (TrackManager.class) {
                if (sInstance == null) {
                    sInstance = new TrackManager();
                }
            }
        }

        return sInstance;
    }

    private TrackManager() {
    }

    /**
     * Only the first initTrace of any form builds and initialises the tracker; later calls, even
     * with another flag or key, leave it as it is. This form passes true as the debug flag.
     */
    public void initTrace(Application application) {
        if (mTrack == null) {
            mTrack = new UsageStatsTrack();
            mTrack.init(application, true);
        }
        if (packageName == null) {
            packageName = application.getPackageName();
        }
    }

    /**
     * Forwards isTestServer as the tracker's debug flag; with UsageStatsTrack, true takes the init
     * path without a config object and false builds one.
     */
    public void initTrace(Application application, boolean isTestServer) {
        if (mTrack == null) {
            mTrack = new UsageStatsTrack();
            mTrack.init(application, isTestServer);
        }

        if (packageName == null) {
            packageName = application.getPackageName();
        }
    }

    /**
     * Initialises the tracker with a caller-given key instead of the flag-based init.
     */
    public void initTrace(Application application, String key) {
        if (mTrack == null) {
            mTrack = new UsageStatsTrack();
            mTrack.init(application, key);
        }

        if (packageName == null) {
            packageName = application.getPackageName();
        }
    }

    /**
     * The only method here that names its own library, so the event is tagged
     * com.meizu.creator.launcher rather than the default that UsageStatsTrack adds for the
     * three-argument form.
     */
    @Override
    public void countingMAppLauncher(String appPackageName, Map<String, String> params) {
        if (mTrack == null) {
            return;
        }

        // A null map is replaced with a new HashMap; a given map is written into directly, so the
        // caller sees the added keys and loses any of its own entries under the same names.
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appPackageName", appPackageName);
        mTrack.onEventLib(EVENT_COUTING_LAUNCH, appPackageName, "com.meizu.creator.launcher", params);
    }

    @Override
    public void countingLoadJsBundle(String appPackageName, Map<String, String> params) {
        if (mTrack == null) {
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appPackageName", appPackageName);
        // The type entry separates JS bundle loads from module loads, which share EVENT_COUTING.
        params.put("type", "load_jsbundle");
        mTrack.onEventLib(EVENT_COUTING, appPackageName, params);
    }

    @Override
    public void countingLoadJModule(String module, String method, String appPackageName, Map<String, String> params) {
        if (mTrack == null) {
            return;
        }
        if (params == null) {
            params = new HashMap<>();
        }

        // Module loads also record which module and method ran, e.g. module storage and method
        // getItem give type load_module, module storage, method getItem.
        params.put("appPackageName", appPackageName);
        params.put("type", "load_module");
        params.put("module", module);
        params.put("method", method);

        mTrack.onEventLib(EVENT_COUTING, appPackageName, params);
    }

    @Override
    public void reportDeviceInfo(String appPackageName, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appPackageName", appPackageName);
    }

    @Override
    public void reportSdkInfo(String appPackageName, Map<String, String> params) {
        if (mTrack == null) {
            return;
        }
        if (params == null) {
            params = new HashMap<>();
        }

        // SDK info uses the key appPkgName instead of appPackageName, as the page events do.
        params.put("appPkgName", appPackageName);
        mTrack.onEventLib(EVENT_SDK_INFO, appPackageName, params);
    }

    @Override
    public void timeForLoadingJsFramework(long successvalue, String appPackageName, Map<String, String> params) {
        if (mTrack == null) {
            return;
        }
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appPackageName", appPackageName);
        params.put("type", "load_js_framework");
        // Durations are stored as decimal strings, e.g. 1532 becomes "1532"; no unit conversion is
        // applied.
        params.put("duration", String.valueOf(successvalue));

        mTrack.onEventLib(EVENT_TIME, appPackageName, params);
    }

    @Override
    public void timeForDownloadJsBundle(long successvalue, String appPackageName, Map<String, String> params) {
        if (mTrack == null) {
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appPackageName", appPackageName);
        params.put("type", "download_js_bundle");
        params.put("duration", String.valueOf(successvalue));
        mTrack.onEventLib(EVENT_TIME, appPackageName, params);
    }

    @Override
    public void timeForRenderingJsBundle(long renderTime, String appPackageName, Map<String, String> params) {
        if (mTrack == null) {
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }
        params.put("appPackageName", appPackageName);
        params.put("type", "render_jsbundle");
        params.put("duration", String.valueOf(renderTime));
        mTrack.onEventLib(EVENT_TIME, appPackageName, params);
    }

    @Override
    public void timeForUseWeexPage(long pageUseTime, String appPackageName, Map<String, String> params) {
        if (mTrack == null) {
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appPackageName", appPackageName);
        // String concatenation gives the same decimal text as String.valueOf in the other timing
        // methods.
        params.put("duration", "" + pageUseTime);
        params.put("type", "use_weex_page");
        mTrack.onEventLib(EVENT_TIME, appPackageName, params);
    }

    @Override
    public void exceptionOfJava(String exceptionMsg, String appPackageName, Map<String, String> params) {
        if (mTrack == null) {
            return;
        }
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appPackageName", appPackageName);
        // The four exception methods share EVENT_EXCEPTION and put their message, URL or render
        // text under exception, told apart only by type: java, js, request or render_jsbundle.
        params.put("exception", exceptionMsg);
        params.put("type", "java");
        mTrack.onEventLib(EVENT_EXCEPTION, appPackageName, params);
    }

    @Override
    public void exceptionOfJs(String exceptionMsg, String appPackageName, Map<String, String> params) {
        if (mTrack == null) {
            return;
        }
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appPackageName", appPackageName);
        params.put("exception", exceptionMsg);
        params.put("type", "js");
        mTrack.onEventLib(EVENT_EXCEPTION, appPackageName, params);
    }

    @Override
    public void exceptionOfRequestResource(String exceptionUrl, String appPackageName, Map<String, String> params) {
        if (mTrack == null) {
            return;
        }

        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appPackageName", appPackageName);
        params.put("exception", exceptionUrl);
        params.put("type", "request");
        mTrack.onEventLib(EVENT_EXCEPTION, appPackageName, params);
    }

    @Override
    public void exceptionOfRenderJSBundle(String renderMsg, String appPackageName, Map<String, String> params) {
        if (mTrack == null) {
            return;
        }
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appPackageName", appPackageName);
        params.put("exception", renderMsg);
        params.put("type", "render_jsbundle");
        mTrack.onEventLib(EVENT_EXCEPTION, appPackageName, params);
    }

    @Override
    public void trackPageOnCreate(String appPkgName, Map<String, String> params) {
        // Unlike most methods here, the map is filled before the tracker check, so the caller's
        // map gains appPkgName and pageState even when nothing is sent.
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appPkgName", appPkgName);
        params.put("pageState", "OnCreate");
        if (mTrack != null) {
            mTrack.onEventLib(EVENT_PAGE, appPkgName, params);
        }
    }

    @Override
    public void trackPageOnDestroy(String appPkgName, Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }

        params.put("appPkgName", appPkgName);
        // The destroy state is spelled OnDestroyed, paired with OnCreate from trackPageOnCreate.
        params.put("pageState", "OnDestroyed");
        if (mTrack != null) {
            mTrack.onEventLib(EVENT_PAGE, appPkgName, params);
        }
    }

    @Override
    @Deprecated
    public void reportEventForWeexModule(String eventId, String packageName, Map<String, String> params) {
        // Passes the caller's map through unchanged, with no added keys and no null replacement.
        if (mTrack != null) {
            mTrack.onEventLib(eventId, packageName, params);
        }
    }

    @Override
    public void reportEventForWeexToSdk(String eventId, String packageName, Map<String, String> params) {
        // Same path as the deprecated reportEventForWeexModule: an SDK-level event with the
        // default library name.
        if (mTrack != null) {
            mTrack.onEventLib(eventId, packageName, params);
        }
    }

    @Override
    public void reportEventForWeexToApp(String eventId, String packageName, Map<String, String> params) {
        // Sends through onEvent, the app-level path, rather than an SDK-level call.
        if (mTrack != null) {
            mTrack.onEvent(eventId, packageName, params);
        }
    }

    @Override
    public void reportEventForWeexToApp(String eventId, String packageName, String pkgName, Map<String, String> params) {
        if (mTrack != null) {
            // Argument order shifts here: pkgName fills the tracker's package slot and packageName
            // its library slot.
            mTrack.onEventLib(eventId, pkgName, packageName, params);
        }
    }

}
