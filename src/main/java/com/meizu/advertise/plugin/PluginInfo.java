/*
 * Loads a plugin APK into a usable form and holds the result. load reads the archive's package
 * info and builds a DexClassLoader whose parent is the root of the host's loader chain. It also
 * builds an AssetManager pointed at the APK, with Resources and a Theme over it, and creates the
 * plugin's Application through a PluginContextWrapper that is attached to the new PluginInfo
 * afterwards. Host code reaches the plugin through createContext, and callOnCreate starts the
 * Application on the main thread.
 */
package com.meizu.advertise.plugin;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.Theme;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.meizu.logging.LogUtil;
import com.meizu.reflect.Reflect;

import dalvik.system.DexClassLoader;

public class PluginInfo {
    private PackageInfo packageInfo;
    private ApplicationInfo applicationInfo;
    private String packageName;
    private String versionName;
    private int versionCode;
    private ClassLoader classLoader;
    private AssetManager assetManager;
    private Resources resources;
    private Theme theme;
    private Application application;

    /**
     * Returns null on any failure after logging it, so callers must check the result.
     * optimizedDirectory serves both as the optimized dex output and as the native library search
     * path.
     */
    public static PluginInfo load(Context context, String apkPath, String optimizedDirectory) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, 0);
            // Parenting on the root loader means plugin classes are resolved from the APK; only
            // classes reachable from that root loader are shared with the host.
            ClassLoader parent = findRootClassLoader(context);
            DexClassLoader classLoader = new DexClassLoader(apkPath, optimizedDirectory, optimizedDirectory, parent);
            AssetManager assetManager = AssetManager.class.newInstance();
            // addAssetPath is not public API, so it is called through Reflect to add the APK to
            // the new AssetManager.
            Reflect.from(AssetManager.class.getName()).method("addAssetPath", String.class).invoke(assetManager, apkPath);
            Resources resources = createResources(context, assetManager);
            Theme theme = createTheme(resources, packageInfo);
            String name = getMainClassName(packageInfo);
            Class<?> applicationClass = classLoader.loadClass(name);

            // The wrapper starts without a PluginInfo because the Application must exist before
            // the PluginInfo can be built; setPluginInfo connects them below.
            PluginContextWrapper contextWrapper = new PluginContextWrapper(context);
            // Instrumentation.newApplication creates the instance and attaches it to the context
            // without calling onCreate; callOnCreate does that later.
            Application application = Instrumentation.newApplication(applicationClass, contextWrapper);
            PluginInfo pluginInfo = new PluginInfo(packageInfo, classLoader, assetManager, resources, theme, application);
            contextWrapper.setPluginInfo(pluginInfo);
            return pluginInfo;
        } catch (Exception e) {
            LogUtil.error("new instance exception", e);
        }
        return null;
    }

    private static Resources createResources(Context context, AssetManager assetManager) {
        Resources parent = context.getResources();
        // Plain Resources over the plugin assets, using the host's metrics and configuration.
        // These are kept as is when the support-library TintResources wrapper cannot be created.
        Resources resources = new Resources(assetManager, parent.getDisplayMetrics(), parent.getConfiguration());
        try {
            resources = (Resources) Reflect.from("android.support.v7.widget.TintResources")
                    .constructor(Context.class, Resources.class).newInstance(context, resources);
        } catch (Exception e) {
            LogUtil.warn("instance TintResources exception: " + e.getMessage());
        }
        return resources;
    }

    /**
     * A failure resolving or applying the style is printed and swallowed, so the theme is still
     * returned, without that style.
     */
    private static Theme createTheme(Resources resources, PackageInfo packageInfo) throws Exception {
        Theme theme = resources.newTheme();
        int themeResId = 0;
        int targetSdkVersion = 0;
        if (packageInfo.applicationInfo != null) {
            themeResId = packageInfo.applicationInfo.theme;
            targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        }
        try {
            theme.applyStyle(getThemeResId(themeResId, targetSdkVersion), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return theme;
    }

    private static int getThemeResId(int themeResId, int targetSdkVersion) throws Exception {
        int IDC_THEME_OUTLINE = Reflect.from("com.android.internal.R$style").clazz().getField("Theme").getInt(null);
        return IDC_THEME_OUTLINE;
    }

    /**
     * Follows getParent until it returns null and returns the last loader reached, the top of the
     * chain.
     */
    public static ClassLoader findRootClassLoader(Context context) {
        ClassLoader parent = context.getClassLoader();
        while (parent.getParent() != null) {
            parent = parent.getParent();
        }
        return parent;
    }

    /**
     * Falls back to android.app.Application when the package info or its application info is
     * missing, or when the manifest class name is missing or empty.
     */
    private static String getMainClassName(PackageInfo packageInfo) {
        if (packageInfo != null) {
            if (packageInfo.applicationInfo != null) {
                if (!TextUtils.isEmpty(packageInfo.applicationInfo.className)) {
                    return packageInfo.applicationInfo.className;
                }
            }
        }
        return "android.app.Application";
    }

    private PluginInfo(PackageInfo packageInfo, ClassLoader classLoader,
                       AssetManager assetManager, Resources resources, Theme theme, Application application) {
        this.packageInfo = packageInfo;
        // A null packageInfo never reaches this point, because createTheme dereferences it first
        // and the exception is caught in load.
        this.applicationInfo = this.packageInfo.applicationInfo;
        this.packageName = this.packageInfo.packageName;
        this.versionName = this.packageInfo.versionName;
        this.versionCode = this.packageInfo.versionCode;
        this.classLoader = classLoader;
        this.assetManager = assetManager;
        this.resources = resources;
        this.theme = theme;
        this.application = application;
    }

    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public AssetManager getAssetManager() {
        return assetManager;
    }

    public Resources getResources() {
        return resources;
    }

    public Theme getTheme() {
        return theme;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Runs onCreate immediately when already on the main thread. Otherwise it posts the call
     * there, so it runs after this method returns.
     */
    void callOnCreate() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                application.onCreate();
            }
        };
        Looper mainLooper = Looper.getMainLooper();
        if (Looper.myLooper() == mainLooper) {
            runnable.run();
        } else {
            new Handler(mainLooper).post(runnable);
        }
    }

    /**
     * Each call returns a new wrapper, whose constructor syncs the plugin Resources to the given
     * context's configuration.
     */
    public Context createContext(Context context) {
        return new PluginContextWrapper(context, this);
    }

    @Override
    public String toString() {
        return "PluginInfo{" +
                "mPackageInfo=" + packageInfo +
                ", mApplicationInfo=" + applicationInfo +
                ", mPackageName='" + packageName + '\'' +
                ", mVersionName='" + versionName + '\'' +
                ", mVersionCode=" + versionCode +
                ", mClassLoader=" + classLoader +
                ", mAssetManager=" + assetManager +
                ", mResources=" + resources +
                ", mTheme=" + theme +
                ", mApplication=" + application +
                '}';
    }
}
