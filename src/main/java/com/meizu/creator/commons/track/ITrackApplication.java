/*
 * Defines the reporting hooks the library calls on its host, and an implementation decides where
 * each event goes. Every method takes the package name of the app concerned and a map of extra
 * string parameters. The timing methods add a duration, the exception methods add a message or the
 * failing url, and the event methods add an event id.
 */
package com.meizu.creator.commons.track;

import java.util.Map;

/**
 * The events the creator library reports about its pages: launches and loads counted, times
 * measured, exceptions, page views and events from the pages themselves.
 */
public interface ITrackApplication {
    void countingMAppLauncher(String appPackageName, Map<String, String> params);

    void countingLoadJsBundle(String appPackageName, Map<String, String> params);

    /**
     * Counts one call into a native module, named by module and method.
     */
    void countingLoadJModule(String module, String method, String appPackageName, Map<String, String> params);

    void reportDeviceInfo(String appPackageName, Map<String, String> params);

    void reportSdkInfo(String appPackageName, Map<String, String> params);

    void timeForLoadingJsFramework(long successvalue, String appPackageName, Map<String, String> params);

    void timeForDownloadJsBundle(long successvalue, String appPackageName, Map<String, String> params);

    void timeForRenderingJsBundle(long renderTime, String appPackageName, Map<String, String> params);

    void timeForUseWeexPage(long pageUseTime, String appPackageName, Map<String, String> params);

    void exceptionOfJava(String exceptionMsg, String appPackageName, Map<String, String> params);

    void exceptionOfJs(String exceptionMsg, String appPackageName, Map<String, String> params);

    void exceptionOfRequestResource(String exceptionUrl, String appPackageName, Map<String, String> params);

    void exceptionOfRenderJSBundle(String renderMsg, String appPackageName, Map<String, String> params);

    void trackPageOnCreate(String appPkgName, Map<String, String> params);

    void trackPageOnDestroy(String appPkgName, Map<String, String> params);

    @Deprecated
    void reportEventForWeexModule(String eventId, String packageName, Map<String, String> params);

    void reportEventForWeexToSdk(String eventId, String packageName, Map<String, String> params);

    void reportEventForWeexToApp(String eventId, String packageName, Map<String, String> params);

    /**
     * An overload that passes a second package name, pkgName, besides packageName.
     */
    void reportEventForWeexToApp(String eventId, String packageName, String pkgName, Map<String, String> params);
}
