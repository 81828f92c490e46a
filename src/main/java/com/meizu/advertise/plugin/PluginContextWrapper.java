/*
 * A Context that makes code loaded from a plugin APK see that plugin's resources, assets, theme,
 * class loader, application and application info. Everything else, including the package name,
 * comes from the wrapped host context. While no PluginInfo is attached, each override falls back
 * to the base context. The one-argument constructor plus setPluginInfo serves PluginInfo.load,
 * which must create the plugin Application from this wrapper before the PluginInfo exists.
 */
package com.meizu.advertise.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

public class PluginContextWrapper extends ContextWrapper {
    private PluginInfo pluginInfo;
    private LayoutInflater layoutInflater;

    PluginContextWrapper(Context base, PluginInfo pluginInfo) {
        super(base);
        this.pluginInfo = pluginInfo;
        Resources native_resources = base.getResources();
        Configuration native_conf   = native_resources.getConfiguration();
        DisplayMetrics native_metrics = native_resources.getDisplayMetrics();
        // Copies the host's current configuration and display metrics into the plugin Resources,
        // so plugin lookups match the host's locale, orientation and density.
        this.pluginInfo.getResources().updateConfiguration(native_conf, native_metrics);
    }

    PluginContextWrapper(Context base) {
        super(base);
    }

    void setPluginInfo(PluginInfo pluginInfo) {
        this.pluginInfo = pluginInfo;
    }

    @Override
    public Object getSystemService(String name) {
        if(Context.LAYOUT_INFLATER_SERVICE.equals(name)){
            if(layoutInflater == null){
                // The inflater is cloned onto this wrapper, so inflation resolves resources and
                // view classes through this context rather than the host's.
                layoutInflater =  LayoutInflater.from(getBaseContext()).cloneInContext(this);
            }
            return layoutInflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public Resources getResources() {
        if(pluginInfo == null) {
            return super.getResources();
        }
        return pluginInfo.getResources();
    }

    @Override
    public AssetManager getAssets() {
        if(pluginInfo == null) {
            return super.getAssets();
        }
        return pluginInfo.getAssetManager();
    }

    @Override
    public Resources.Theme getTheme() {
        if(pluginInfo == null) {
            return super.getTheme();
        }
        return pluginInfo.getTheme();
    }

    @Override
    public Context getApplicationContext() {
        if(pluginInfo == null) {
            return super.getApplicationContext();
        }
        return pluginInfo.getApplication();
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        if(pluginInfo == null) {
            return super.getApplicationInfo();
        }
        return pluginInfo.getApplicationInfo();
    }

    @Override
    public String getPackageName() {
        return super.getPackageName();
    }

    @Override
    public ClassLoader getClassLoader() {
        if(pluginInfo == null) {
            return super.getClassLoader();
        }
        return pluginInfo.getClassLoader();
    }
}
