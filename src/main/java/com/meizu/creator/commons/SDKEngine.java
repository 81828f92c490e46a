/*
 * Starts the Weex engine with the given application and config, then starts event tracking, then
 * binds each script-visible name to the class that serves it. initialize registers seventeen
 * modules and nine components, plus a DOM object class under the waiting component's name.
 * registerModule adds one more module by name and, unlike the calls in initialize, checks the
 * engine's answer and turns a false into an exception.
 */
package com.meizu.creator.commons;

import android.app.Application;

import com.meizu.creator.commons.extend.component.FmDialog;
import com.meizu.creator.commons.extend.component.FmLoadingText;
import com.meizu.creator.commons.extend.component.FmSlider;
import com.meizu.creator.commons.extend.component.FmTab;
import com.meizu.creator.commons.extend.component.FmWaiting;
import com.meizu.creator.commons.extend.component.FmZoomImage;
import com.meizu.creator.commons.extend.component.MZLoading;
import com.meizu.creator.commons.extend.component.MZRichText;
import com.meizu.creator.commons.extend.component.WXActiveView;
import com.meizu.creator.commons.extend.dom.FmWaitingDomObject;
import com.meizu.creator.commons.extend.module.ActivityUtilModule;
import com.meizu.creator.commons.extend.module.AppModule;
import com.meizu.creator.commons.extend.module.DeviceModule;
import com.meizu.creator.commons.extend.module.EventReportModule;
import com.meizu.creator.commons.extend.module.FileTransferModule;
import com.meizu.creator.commons.extend.module.IntentModule;
import com.meizu.creator.commons.extend.module.LogUtilModule;
import com.meizu.creator.commons.extend.module.MediaModule;
import com.meizu.creator.commons.extend.module.NavigatorModule;
import com.meizu.creator.commons.extend.module.NetModule;
import com.meizu.creator.commons.extend.module.NotificationModule;
import com.meizu.creator.commons.extend.module.SensorModule;
import com.meizu.creator.commons.extend.module.ShareModule;
import com.meizu.creator.commons.extend.module.StorageModule;
import com.meizu.creator.commons.extend.module.UserInfoModule;
import com.meizu.creator.commons.extend.module.UtilsModule;
import com.meizu.creator.commons.extend.module.ViewModule;
import com.meizu.creator.commons.track.TrackManager;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXModule;

/**
 * Starts the Weex engine with the host's adapters and the creator's event tracking, and registers
 * the creator's modules and components. The names a page's script uses for them are recorded here,
 * and only here.
 */
public class SDKEngine {
    /**
     * Module names, each with the mz- prefix; a script asks for a module by the exact string here,
     * so renaming a constant changes the name pages must use.
     */
    public static final String MODULE_ACTIVITY_UTIL = "mz-activity-util";
    public static final String MODULE_APP = "mz-app";
    public static final String MODULE_DEVICE = "mz-device";
    public static final String MODULE_EVENT_REPORT = "mz-event-report";
    public static final String MODULE_FILE_TRANSFER = "mz-file-transfer";
    public static final String MODULE_INTENT = "mz-intent";
    public static final String MODULE_LOG = "mz-log";
    public static final String MODULE_MEDIA = "mz-media";
    public static final String MODULE_NAVIGATOR = "mz-navigator";
    public static final String MODULE_NET = "mz-net";
    public static final String MODULE_NOTIFICATION = "mz-notification";
    public static final String MODULE_SENSOR = "mz-sensor";
    public static final String MODULE_SHARE = "mz-share";
    public static final String MODULE_STORAGE = "mz-storage";
    public static final String MODULE_USER_INFO = "mz-user-info";
    public static final String MODULE_UTILS = "mz-utils";
    public static final String MODULE_VIEW = "mz-view";
    /**
     * Component tag names: the first six share the fm- prefix and the last three use mz-.
     */
    public static final String COMPONENT_DIALOG = "fm-dialog";
    public static final String COMPONENT_LOADING_TEXT = "fm-loading-text";
    public static final String COMPONENT_SLIDER = "fm-slider";
    public static final String COMPONENT_TAB = "fm-tab";
    public static final String COMPONENT_WAITING = "fm-waiting";
    public static final String COMPONENT_ZOOM_IMAGE = "fm-zoom-image";
    public static final String COMPONENT_LOADING = "mz-loading";
    public static final String COMPONENT_RICH_TEXT = "mz-richtext";
    public static final String COMPONENT_ACTIVE_VIEW = "mz-active-view";

    /**
     * The engine is initialized first, tracking is started next with the same application and a
     * false flag, and every registration follows.
     */
    public static void initialize(Application application, InitConfig config) {
        WXSDKEngine.initialize(application, config);
        TrackManager.getInstance().initTrace(application, false);
        // Each call binds one name to one module class, and the seventeen calls cover every
        // MODULE_ constant once.
        WXSDKEngine.registerModule(MODULE_ACTIVITY_UTIL, ActivityUtilModule.class);
        WXSDKEngine.registerModule(MODULE_APP, AppModule.class);
        WXSDKEngine.registerModule(MODULE_DEVICE, DeviceModule.class);
        WXSDKEngine.registerModule(MODULE_EVENT_REPORT, EventReportModule.class);
        WXSDKEngine.registerModule(MODULE_FILE_TRANSFER, FileTransferModule.class);
        WXSDKEngine.registerModule(MODULE_INTENT, IntentModule.class);
        WXSDKEngine.registerModule(MODULE_LOG, LogUtilModule.class);
        WXSDKEngine.registerModule(MODULE_MEDIA, MediaModule.class);
        WXSDKEngine.registerModule(MODULE_NAVIGATOR, NavigatorModule.class);
        WXSDKEngine.registerModule(MODULE_NET, NetModule.class);
        WXSDKEngine.registerModule(MODULE_NOTIFICATION, NotificationModule.class);
        WXSDKEngine.registerModule(MODULE_SENSOR, SensorModule.class);
        WXSDKEngine.registerModule(MODULE_SHARE, ShareModule.class);
        WXSDKEngine.registerModule(MODULE_STORAGE, StorageModule.class);
        WXSDKEngine.registerModule(MODULE_USER_INFO, UserInfoModule.class);
        WXSDKEngine.registerModule(MODULE_UTILS, UtilsModule.class);
        WXSDKEngine.registerModule(MODULE_VIEW, ViewModule.class);
        // Each call binds one tag to one component class, and all nine COMPONENT_ constants appear
        // once among these calls.
        WXSDKEngine.registerComponent(COMPONENT_DIALOG, FmDialog.class);
        WXSDKEngine.registerComponent(COMPONENT_LOADING_TEXT, FmLoadingText.class);
        WXSDKEngine.registerComponent(COMPONENT_SLIDER, FmSlider.class);
        WXSDKEngine.registerComponent(COMPONENT_TAB, FmTab.class);
        WXSDKEngine.registerComponent(COMPONENT_WAITING, FmWaiting.class);
        // The waiting tag gets a DOM object class as well as its component class, under the same
        // name, so that tag's DOM node comes from FmWaitingDomObject.
        WXSDKEngine.registerDomObject(COMPONENT_WAITING, FmWaitingDomObject.class);
        WXSDKEngine.registerComponent(COMPONENT_ZOOM_IMAGE, FmZoomImage.class);
        WXSDKEngine.registerComponent(COMPONENT_LOADING, MZLoading.class);
        WXSDKEngine.registerComponent(COMPONENT_RICH_TEXT, MZRichText.class);
        WXSDKEngine.registerComponent(COMPONENT_ACTIVE_VIEW, WXActiveView.class);
    }

    /**
     * Registers one extra module under the given name after the checks in the engine.
     */
    public static void registerModule(String name, Class<? extends WXModule> moduleClass) throws Exception {
        // A false answer from the engine becomes an IllegalArgumentException naming the module; a
        // refused "mz-extra" gives "cannot register module mz-extra".
        if (!WXSDKEngine.registerModule(name, moduleClass)) {
            throw new IllegalArgumentException("cannot register module " + name);
        }
    }
}
