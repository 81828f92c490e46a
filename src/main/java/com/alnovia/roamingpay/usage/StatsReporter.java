/*
 * Sends usage-statistics events to UsageStatsProxy from a background AsyncTask instead of the
 * caller's thread. The public entry points take either one property string (reportEvent,
 * reportPageEvent) or a property map (reportEventProperties). Each one checks the event name,
 * packs its arguments into a LogRecord tagged with a numeric type, and starts a new task with that
 * record. The task gets the app context and a proxy in the background and dispatches on the type.
 * Map events first have their placeholder entries filled by UsageLogParams.fillDynamicParams.
 * Nothing is written if the event name is empty or no app context is available.
 */
package com.alnovia.roamingpay.usage;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alnovia.roamingpay.account.FlymeEnvironment;
import com.alnovia.roamingpay.util.LogUtils;
import com.meizu.statsapp.UsageStatsProxy;

import java.util.Map;

public class StatsReporter {
    /**
     * The call is traced before the name check, so dropped events still appear in the verbose log.
     * A null or empty eventName stops here, but a null pageName or property is passed on
     * unchanged. Single-property events use record type 3.
     */
    public static void reportEvent(String eventName, String pageName, String property) {
        logDebug("[onEvent]pageName=" + pageName + ", eventName=" + eventName + ", property=" + property);
        if (!TextUtils.isEmpty(eventName)) {
            executeWriteLog(3, pageName, eventName, property);
        }
    }

    /**
     * Keeps the caller's page name and sends an empty property string rather than null.
     */
    public static void reportPageEvent(String eventName, String pageName) {
        reportEvent(eventName, pageName, "");
    }

    /**
     * Map events use record type 4, which is the only path that fills dynamic parameters and
     * catches proxy exceptions.
     */
    private static void reportEventWithMap(String eventName, String pageName, Map<String, String> eventProperties) {
        logDebug("[onEvent]pageName=" + pageName + ", eventName=" + eventName + ", properties=" + eventProperties);
        if (!TextUtils.isEmpty(eventName)) {
            executeWriteLogWithMap(4, pageName, eventName, eventProperties);
        }
    }

    /**
     * The page is always sent empty. The map object itself goes into the record and is written to
     * later on the background thread by fillDynamicParams.
     */
    public static void reportEventProperties(String eventName, Map<String, String> eventProperties) {
        reportEventWithMap(eventName, "", eventProperties);
    }

    /**
     * A proxy is requested for every write rather than being kept in a field here.
     */
    private static UsageStatsProxy getStatsProxy(Context context) {
        return UsageStatsProxy.getOnlineInstance(context, true);
    }

    /**
     * Only the entry-point traces depend on LogUtils.verboseEnabled. The writeLog traces inside
     * the tasks call LogUtils.debug directly.
     */
    private static void logDebug(String message) {
        if (LogUtils.verboseEnabled) {
            LogUtils.debug("MzUsageStatsProxy", message);
        }
    }

    /**
     * Each call creates and starts a separate AsyncTask. The record is built on the calling thread
     * and passed as the task's single parameter.
     */
    private static void executeWriteLog(int type, String pageName, String eventName, String property) {
        new AsyncTask<LogRecord, Void, Void>() {
            @Override
            protected Void doInBackground(LogRecord... params) {
                Context context = FlymeEnvironment.getAppContext();
                // With no application context the event is dropped without any log.
                if (context == null) {
                    return null;
                }
                if (!(params == null || params.length <= 0 || params[0] == null)) {
                    LogRecord record = params[0];
                    // The type comes from the entry point: reportEvent passes 3 and
                    // reportEventWithMap passes 4.
                    switch (record.type) {
                        case 1:
                            StatsReporter.getStatsProxy(context).onPageStart(record.page);
                            LogUtils.debug("MzUsageStatsProxy", "writeLog: onPageStart-" + record.page);
                            break;
                        case 2:
                            StatsReporter.getStatsProxy(context).onPageStop(record.page);
                            LogUtils.debug("MzUsageStatsProxy", "writeLog: onPageStop-" + record.page);
                            break;
                        case 3:
                            StatsReporter.getStatsProxy(context).onEvent(record.event, record.page, record.property);
                            LogUtils.debug("MzUsageStatsProxy", "writeLog: onEvent-(event:" + record.event + ", page:" + record.page + ", property:" + record.property);
                            break;
                        case 4:
                            // This must run before onEvent. It replaces the empty placeholder
                            // entries with current networks and location, which is work this
                            // background thread can do.
                            UsageLogParams.fillDynamicParams(record.properties);
                            UsageStatsProxy proxy = StatsReporter.getStatsProxy(context);
                            // A proxy failure is logged and swallowed here, so it does not
                            // propagate out of doInBackground. Both the try and the catch leave
                            // the switch with break.
                            try {
                                proxy.onEvent(record.event, record.page, record.properties);
                                LogUtils.debug("MzUsageStatsProxy", "writeLog: onEvent-(event:" + record.event + ", page:" + record.page + ", properties:" + record.properties);
                                break;
                            } catch (Exception ex) {
                                LogUtils.warn("MzUsageStatsProxy", "exception at writeLog: " + ex.getMessage());
                                ex.printStackTrace();
                                break;
                            }
                    }
                }
                return null;
            }
        }.execute(new LogRecord(type, pageName, eventName, property));
    }

    /**
     * Same dispatch as executeWriteLog. Only the LogRecord constructor differs, so
     * record.properties is set and record.property stays null.
     */
    private static void executeWriteLogWithMap(int type, String pageName, String eventName, Map<String, String> propertyMap) {
        new AsyncTask<LogRecord, Void, Void>() {
            @Override
            protected Void doInBackground(LogRecord... params) {
                Context context = FlymeEnvironment.getAppContext();
                if (context == null) {
                    return null;
                }
                if (!(params == null || params.length <= 0 || params[0] == null)) {
                    LogRecord record = params[0];
                    switch (record.type) {
                        case 1:
                            StatsReporter.getStatsProxy(context).onPageStart(record.page);
                            LogUtils.debug("MzUsageStatsProxy", "writeLog: onPageStart-" + record.page);
                            break;
                        case 2:
                            StatsReporter.getStatsProxy(context).onPageStop(record.page);
                            LogUtils.debug("MzUsageStatsProxy", "writeLog: onPageStop-" + record.page);
                            break;
                        case 3:
                            StatsReporter.getStatsProxy(context).onEvent(record.event, record.page, record.property);
                            LogUtils.debug("MzUsageStatsProxy", "writeLog: onEvent-(event:" + record.event + ", page:" + record.page + ", property:" + record.property);
                            break;
                        case 4:
                            UsageLogParams.fillDynamicParams(record.properties);
                            UsageStatsProxy proxy = StatsReporter.getStatsProxy(context);
                            try {
                                proxy.onEvent(record.event, record.page, record.properties);
                                LogUtils.debug("MzUsageStatsProxy", "writeLog: onEvent-(event:" + record.event + ", page:" + record.page + ", properties:" + record.properties);
                                break;
                            } catch (Exception ex) {
                                LogUtils.warn("MzUsageStatsProxy", "exception at writeLog: " + ex.getMessage());
                                ex.printStackTrace();
                                break;
                            }
                    }
                }
                return null;
            }
        }.execute(new LogRecord(type, pageName, eventName, propertyMap));
    }

    /**
     * The fields are set only by the two constructors. type decides whether the task reads
     * property or properties, and the one not given stays null.
     */
    private static class LogRecord {
        private String event;
        private String page;
        private Map<String, String> properties;
        private String property;
        private int type;

        private LogRecord(int type, String pageName, String eventName, String property) {
            this.type = type;
            this.event = eventName;
            this.page = pageName;
            this.property = property;
        }

        private LogRecord(int type, String pageName, String eventName, Map<String, String> propertyMap) {
            this.type = type;
            this.event = eventName;
            this.page = pageName;
            this.properties = propertyMap;
        }
    }
}
