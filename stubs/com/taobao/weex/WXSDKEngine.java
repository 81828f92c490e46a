// Stand-in for Weex core (com.taobao.weex), a renderer with a JS engine that can't run here: the
// engine's start and its registries of modules, components and DOM objects by script name.
package com.taobao.weex;

import android.app.Application;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {
    private static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXDomObject>> sDomObjects = new ConcurrentHashMap<>();
    private static volatile boolean sInitialized;
    private static IActivityNavBarSetter sNavBarSetter;

    /**
     * Unlike Weex, whose initialize starts its JavaScript framework and registers the built-in
     * modules and components, this stub only keeps the application and the config's adapters and
     * sets the flag, so only names the host registers itself are found.
     */
    public static void initialize(Application application, InitConfig config) {
        long start = SystemClock.uptimeMillis();
        g.sApplication = application;
        WXSDKManager.getInstance().setInitConfig(config);
        g.t = SystemClock.uptimeMillis() - start;
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        if (TextUtils.isEmpty(name) || moduleClass == null) {
            return false;
        }
        sModules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        if (TextUtils.isEmpty(type) || componentClass == null) {
            return false;
        }
        sComponents.put(type, componentClass);
        return true;
    }

    public static boolean registerDomObject(String type, Class<? extends WXDomObject> domClass) {
        if (TextUtils.isEmpty(type) || domClass == null) {
            return false;
        }
        sDomObjects.put(type, domClass);
        return true;
    }

    public static Class<? extends WXModule> getModuleClass(String name) {
        return name == null ? null : sModules.get(name);
    }

    public static Class<? extends WXComponent> getComponentClass(String type) {
        return type == null ? null : sComponents.get(type);
    }

    public static Class<? extends WXDomObject> getDomObjectClass(String type) {
        return type == null ? null : sDomObjects.get(type);
    }

    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return sNavBarSetter;
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter setter) {
        sNavBarSetter = setter;
    }
}
