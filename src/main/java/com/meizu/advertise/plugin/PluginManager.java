/*
 * Installs and manages plugin APKs described by plugin configs, keeping each plugin's files under
 * the app files directory at filePath/type/. install() loads an already installed copy or installs
 * one from assets, caches the loaded PluginInfo by file path, and queues background work on one
 * shared worker: InstallTask, UpdateTask and RollbackTask. Updates fetch an APK through the
 * config's provider, keep it as versionName.apk and record it in plugin.config. Rollbacks mark a
 * failing version in that file and reinstall the newest unmarked download, or else the asset copy.
 * The MZ_AD_PLUGIN preferences map each type to its install directory, which is how later launches
 * find an installed plugin.
 */
package com.meizu.advertise.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.meizu.logging.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings("WeakerAccess")
public class PluginManager {
    /**
     * Plugins loaded in this process, keyed by the config's file path; getClassLoader,
     * getPluginContext and onPluginError look names up here, and install returns an entry from
     * here without touching disk.
     */
    private static Map<String, PluginInfo> installedPlugins = new HashMap<>();
    /**
     * Config for every install request, keyed the same way, so onPluginError can build a
     * RollbackTask from just a name.
     */
    private static Map<String, PluginConfig> pluginInfos = new HashMap<>();
    /**
     * Names that already triggered a rollback; entries are never removed, so each name can start
     * at most one rollback per process.
     */
    private static Set<String> pendingRollbacks = new HashSet<>();

    /**
     * Created lazily by getExecutor and shared by all tasks.
     */
    private static Executor executor;


    /**
     * An empty or missing preference means installFromStream has never recorded an install
     * directory for this type. The key is the type alone, not the file path.
     */
    public static synchronized boolean isPluginNotInstalled(Context context, String type) {
        SharedPreferences sp = context.getSharedPreferences("MZ_AD_PLUGIN", Context.MODE_PRIVATE);
        String installPath = sp.getString(type, "");
        return TextUtils.isEmpty(installPath);
    }


    private static Executor getExecutor() {
        if (executor == null) {
            // One core and one maximum thread with an unbounded queue, so tasks run one at a time
            // in the order they were queued; an InstallTask always finishes before the Update or
            // Rollback task it queues starts.
            executor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        }
        return executor;
    }

    @SuppressWarnings("UnusedReturnValue")
    public static synchronized PluginInfo install(Context context, PluginConfig pluginConfig) {
        String classLoaderName = pluginConfig.getFilePath();
        PluginInfo pluginInfo = installedPlugins.get(classLoaderName);
        // A second call for the same file path returns the cached plugin and queues no update or
        // rollback.
        if (pluginInfo != null) {
            LogUtil.debug("plugin already installed");
            return pluginInfo;
        }

        pluginInfos.put(classLoaderName, pluginConfig);

        String type = pluginConfig.getType();
        SharedPreferences sp = context.getSharedPreferences("MZ_AD_PLUGIN", Context.MODE_PRIVATE);
        String installPath = sp.getString(type, "");
        LogUtil.debug("install path: " + installPath);

        boolean isActive = pluginConfig.isActive();
        // No recorded install directory: an active config installs from assets on the worker and
        // returns null now, while an inactive one installs synchronously.
        if (TextUtils.isEmpty(installPath)) {
            if (isActive) {
                InstallTask installTask = new InstallTask(context, pluginConfig);
                getExecutor().execute(installTask);
            } else {
                String name = pluginConfig.getName();
                pluginInfo = installFromAssets(context, classLoaderName, type, name, pluginConfig.isExtractLibs());
            }
        } else {
            // The stored path ends in "/install/" as written by installFromStream, so this yields
            // .../install/plugin.apk.
            String apkFilePath = installPath + "plugin.apk";
            if (verifyInstallFile(pluginConfig, apkFilePath)) {
                pluginInfo = PluginInfo.load(context, apkFilePath, installPath);
            }
        }

        if (pluginInfo != null) {
            installedPlugins.put(classLoaderName, pluginInfo);
            pluginInfo.callOnCreate();
            LogUtil.debug("install success: versionName is " + pluginInfo.getVersionName());
        } else if (!isActive) {
            RollbackTask rollbackTask = new RollbackTask(context, pluginConfig);
            getExecutor().execute(rollbackTask);
        }

        // The asynchronous first install queues its own UpdateTask, so one is queued here only
        // when an install directory already existed.
        if (!TextUtils.isEmpty(installPath)) {
            UpdateTask updateTask = new UpdateTask(context, pluginConfig);
            getExecutor().execute(updateTask);
        }

        return pluginInfo;
    }

    private static boolean verifyInstallFile(PluginConfig pluginConfig, String apkFilePath) {
        // The filter runs only when isEnabled is true; with no filter the file is accepted after a
        // warning.
        if (pluginConfig.isEnabled()) {
            FileAcceptor filter = pluginConfig.getFilter();
            if (filter != null) {
                File apkFile = new File(apkFilePath);
                boolean accepted = filter.accept(apkFile);
                if (!accepted) {
                    LogUtil.error("check plugin fail");
                    return false;
                }
            } else {
                LogUtil.warn("checker is null when checkOnInstall is true");
            }
        }
        return true;
    }

    private static class InstallTask implements Runnable {
        private Context context;
        private PluginConfig pluginInfo;

        InstallTask(Context context, PluginConfig pluginInfo) {
            this.context = context;
            this.pluginInfo = pluginInfo;
        }

        /**
         * Runs on the worker: installs from assets, then on success caches the plugin and calls
         * its onCreate, otherwise queues a rollback. An update is queued in both cases and runs
         * after any rollback.
         */
        public void run() {
            String classLoaderName = pluginInfo.getFilePath();
            String type = pluginInfo.getType();
            String name = pluginInfo.getName();
            boolean extractLibs = pluginInfo.isExtractLibs();
            PluginInfo pluginInfo = installFromAssets(context, classLoaderName, type, name, extractLibs);
            if (pluginInfo != null) {
                installedPlugins.put(classLoaderName, pluginInfo);
                pluginInfo.callOnCreate();
                LogUtil.debug("install success: versionName is " + pluginInfo.getVersionName());
            } else {
                RollbackTask rollbackTask = new RollbackTask(context, this.pluginInfo);
                getExecutor().execute(rollbackTask);
            }
            UpdateTask updateTask = new UpdateTask(context, this.pluginInfo);
            getExecutor().execute(updateTask);
        }
    }

    /**
     * A versionCode of zero means the failing version is unknown and is read from the installed
     * APK when the task runs.
     */
    private static class RollbackTask implements Runnable {
        private Context context;
        private PluginConfig pluginInfo;
        private int versionCode;

        RollbackTask(Context context, PluginConfig pluginInfo, int versionCode) {
            this.context = context;
            this.pluginInfo = pluginInfo;
            this.versionCode = versionCode;
        }

        RollbackTask(Context context, PluginConfig pluginInfo) {
            this.context = context;
            this.pluginInfo = pluginInfo;
        }

        public void run() {
            // If plugin.apk is missing or unreadable the version stays 0 and rollback receives 0.
            if (versionCode == 0) {
                String classLoaderName = pluginInfo.getFilePath();
                String type = pluginInfo.getType();
                File filesDir = context.getFilesDir();
                if (filesDir == null) {
                    return;
                }

                String path = filesDir.getAbsolutePath() + "/" + classLoaderName + "/" + type + "/install/";
                String apkFilePath = path + "plugin.apk";
                PackageManager pm = context.getPackageManager();
                PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, 0);
                if (info != null) {
                    versionCode = info.versionCode;
                }
            }
            rollback(context, pluginInfo, versionCode);
        }
    }

    private static boolean verifyUpdateFile(PluginConfig pluginConfig, File apkFile) {
        // Update files are checked only when isVisible is true; install files use isEnabled
        // instead.
        if (pluginConfig.isVisible()) {
            FileAcceptor filter = pluginConfig.getFilter();
            if (filter != null) {
                boolean accepted = filter.accept(apkFile);
                if (!accepted) {
                    LogUtil.error("check plugin fail");
                    return false;
                }
            } else {
                LogUtil.warn("checker is null when checkOnUpdate is true");
            }
        }
        return true;
    }

    private static class UpdateTask implements Runnable {
        private Context context;
        private PluginConfig pluginInfo;

        UpdateTask(Context context, PluginConfig pluginInfo) {
            this.context = context;
            this.pluginInfo = pluginInfo;
        }

        public void run() {
            // Any exception from updatePlugin is only logged here rather than leaving the worker's
            // run method.
            try {
                updatePlugin(context, pluginInfo);
            } catch (Exception e) {
                LogUtil.error("update exception: " + e.getMessage());
            }
        }
    }

    @SuppressWarnings("AccessStaticViaInstance")
    private static void updatePlugin(Context context, PluginConfig pluginConfig) throws Exception {
        PluginFileProvider validator = pluginConfig.getValidator();
        if (validator == null) {
            return;
        }

        String classLoaderName = pluginConfig.getFilePath();
        // Without recorded downloads, the config's hash and priority describe the current version
        // passed to the validator.
        String versionName = pluginConfig.getHash();
        int versionCode = pluginConfig.getPriority();
        String type = pluginConfig.getType();
        File filesDir = context.getFilesDir();
        String configPath = filesDir.getAbsolutePath() + "/" + classLoaderName + "/" + type + "/plugin.config";
        File configFile = new File(configPath);
        List<ConfigEntity> configFiles = ConfigStore.read(configFile);
        if (!configFiles.isEmpty()) {
            // Ascending by version code, so the last entry is the highest recorded version,
            // including ones marked as exceptions; e.g. codes 3, 7, 5 become 3, 5, 7 and 7 is
            // used.
            Collections.sort(configFiles, new Comparator<ConfigEntity>() {
                public int compare(ConfigEntity o1, ConfigEntity o2) {
                    return o1.getVersionCode() - o2.getVersionCode();
                }
            });
            ConfigEntity configEntity = configFiles.get(configFiles.size() - 1);
            versionName = configEntity.getVersionName();
            versionCode = configEntity.getVersionCode();
        }

        // A null file means the provider has nothing to install and the update ends.
        File downloadFile = validator.getPluginFile(classLoaderName, versionName, versionCode);
        if (downloadFile == null) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(downloadFile.getAbsolutePath(), 0);
        // From here the name and code come from the downloaded APK itself; the name decides the
        // stored file name.
        versionName = info.versionName;
        versionCode = info.versionCode;

        String apkFilePath = filesDir.getAbsolutePath() + "/" + classLoaderName + "/" + type + "/" + versionName + ".apk";
        File apkFile = new File(apkFilePath);
        // An APK with this version name was already stored, so the download is discarded and
        // nothing is installed or recorded.
        if (apkFile.exists()) {
            // already downloaded, delete download file
            FileUtils.delete(downloadFile);
        } else {
            FileUtils.move(downloadFile, apkFile);

            // A rejected file stays on disk under its version name, and its entry is marked as an
            // exception so rollback will never pick it.
            if (!verifyUpdateFile(pluginConfig, apkFile)) {
                ConfigEntity configEntity = new ConfigEntity();
                configEntity.setVersionName(versionName);
                configEntity.setVersionCode(versionCode);
                configEntity.setException(true);
                configFiles.add(configEntity);
                ConfigStore.write(configFiles, configFile);
                return;
            }

            installFromDownload(context, classLoaderName, type, versionName, true);

            // This entry is written as good without checking the result of installFromDownload.
            ConfigEntity configEntity = new ConfigEntity();
            configEntity.setVersionName(versionName);
            configEntity.setVersionCode(versionCode);
            configEntity.setException(false);
            configFiles.add(configEntity);
            ConfigStore.write(configFiles, configFile);
        }
    }

    public static ClassLoader getClassLoader(String name) throws PluginException {
        PluginInfo pluginInfo = installedPlugins.get(name);
        if (pluginInfo == null) {
            throw new PluginException("plugin [" + name + "] is not installed");
        } else {
            return pluginInfo.getClassLoader();
        }
    }

    public static Context getPluginContext(Context context, String name) throws PluginException {
        PluginInfo pluginInfo = installedPlugins.get(name);
        if (pluginInfo == null) {
            throw new PluginException("plugin [" + name + "] is not installed");
        } else {
            return pluginInfo.createContext(context);
        }
    }

    /**
     * Errors are logged, then a PluginException (as thrown by getClassLoader and getPluginContext
     * for a plugin that is not installed) stops here. Any other error rolls back the loaded
     * version of the named plugin once.
     */
    public static void onPluginError(Context context, Exception e, String name) {
        if (e != null) {
            String message = e.getMessage();
            if (!TextUtils.isEmpty(message)) {
                LogUtil.error(message);
            }
        }
        if (e instanceof PluginException) {
            return;
        }

        if (pendingRollbacks.contains(name)) {
            return;
        }

        // The name is marked before the installed check, so a name that is not installed is also
        // never rolled back later in this process.
        pendingRollbacks.add(name);

        PluginInfo pluginInfo = installedPlugins.get(name);
        if (pluginInfo != null) {
            int versionCode = pluginInfo.getVersionCode();
            PluginConfig pluginConfig = pluginInfos.get(name);
            RollbackTask rollbackTask = new RollbackTask(context, pluginConfig, versionCode);
            getExecutor().execute(rollbackTask);
        }
    }

    /**
     * Marks the failing versionCode in plugin.config and reinstalls the best remaining version,
     * but only if the failing version is still the installed one and is not the config's original
     * priority.
     */
    private static void rollback(Context context, PluginConfig pluginConfig, int versionCode) {
        String classLoaderName = pluginConfig.getFilePath();
        try {
            String type = pluginConfig.getType();
            File filesDir = context.getFilesDir();
            String installPath = filesDir.getAbsolutePath() + "/" + classLoaderName + "/" + type + "/install/";
            String apkFilePath = installPath + "plugin.apk";
            PackageManager pm = context.getPackageManager();
            PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(apkFilePath, 0);
            int installVersionCode = 0;
            if (packageArchiveInfo != null) {
                installVersionCode = packageArchiveInfo.versionCode;
            }
            String versionName = "";
            int realVersionCode = 0;
            String configPath = filesDir.getAbsolutePath() + "/" + classLoaderName + "/" + type + "/plugin.config";
            File configFile = new File(configPath);
            List<ConfigEntity> configFiles = ConfigStore.read(configFile);
            // The mark at 348 is applied before the test at 351, so the failing entry itself is
            // never chosen. Example: entries 3 and 5 with 5 failing give realVersionCode 3 and
            // that entry's name.
            for (ConfigEntity configFile1 : configFiles) {
                if (versionCode == configFile1.getVersionCode()) {
                    configFile1.setException(true);
                }
                if (!configFile1.isException() && configFile1.getVersionCode() > realVersionCode) {
                    realVersionCode = configFile1.getVersionCode();
                    versionName = configFile1.getVersionName();
                }
            }
            // Written before the checks below, so the mark persists even when nothing is
            // reinstalled.
            ConfigStore.write(configFiles, configFile);

            // A different installed version means the failing one was already replaced, so nothing
            // is reinstalled.
            if (installVersionCode != versionCode) {
                return;
            }
            int originVersionCode = pluginConfig.getPriority();
            if (versionCode == originVersionCode) {
                return;
            }

            // No good downloaded version is left, so the asset copy is reinstalled; the hash is
            // only logged.
            if (TextUtils.isEmpty(versionName)) {
                versionName = pluginConfig.getHash();
                LogUtil.error("rollback version name: " + versionName);
                String name = pluginConfig.getName();
                installFromAssets(context, classLoaderName, type, name, pluginConfig.isExtractLibs());
            } else {
                LogUtil.error("rollback version name: " + versionName);
                // Reinstalls the stored versionName.apk that updatePlugin kept for that entry.
                installFromDownload(context, classLoaderName, type, versionName, true);
            }
        } catch (Exception e) {
            LogUtil.error("rollback exception: " + e.getMessage());
        }
    }

    private static PluginInfo installFromAssets(Context context, String classLoaderName, String type, String name, boolean extractLibs) {
        PluginInfo pluginInfo = null;
        try {
            // The opened stream is closed by installFromStream.
            InputStream inputStream = context.getAssets().open(name);
            pluginInfo = installFromStream(context, classLoaderName, type, inputStream, extractLibs);
        } catch (Exception e) {
            LogUtil.error("install from assets exception: " + e.getMessage());
        }
        return pluginInfo;
    }

    private static PluginInfo installFromDownload(Context context, String classLoaderName, String type, String versionName, boolean extractLibs) {
        PluginInfo pluginInfo = null;
        try {
            String filesDir = context.getFilesDir().getAbsolutePath();
            String apkFilePath = filesDir + "/" + classLoaderName + "/" + type + "/" + versionName + ".apk";
            File apkFile = new File(apkFilePath);
            // A missing APK throws here and returns null; no stream was opened to close.
            FileInputStream inputStream = new FileInputStream(apkFile);
            pluginInfo = installFromStream(context, classLoaderName, type, inputStream, extractLibs);
        } catch (Exception e) {
            LogUtil.error("install from download exception: " + e.getMessage());
        }
        return pluginInfo;
    }

    /**
     * Replaces the contents of the install directory with the APK from the stream, optionally
     * extracts its native libraries, loads it, and only then records the directory for the type.
     * Any failure returns null and leaves the preference as it was, though the directory may
     * already be cleared. The stream is closed on every path.
     */
    private static PluginInfo installFromStream(Context context, String classLoaderName, String type, InputStream inputStream, boolean extractLibs) {
        PluginInfo pluginInfo = null;
        try {
            File filesDir = context.getFilesDir();
            String installPath = filesDir.getAbsolutePath() + "/" + classLoaderName + "/" + type + "/install/";
            File installDir = new File(installPath);
            // Old contents are deleted rather than the directory itself, so a reused install
            // directory keeps its path.
            if (installDir.exists()) {
                FileUtils.deleteChildren(installDir);
            } else {
                FileUtils.resolveDir(filesDir, classLoaderName, type, "install");
            }

            String apkFilePath = installPath + "plugin.apk";
            File apkFile = new File(apkFilePath);
            FileUtils.copyStreamToFile(inputStream, apkFile);
            if (extractLibs) {
                extractLibs(apkFile, installDir);
            }

            pluginInfo = PluginInfo.load(context, apkFilePath, installPath);

            SharedPreferences sp = context.getSharedPreferences("MZ_AD_PLUGIN", Context.MODE_PRIVATE);
            // apply() saves asynchronously; the next launch reads this path in install and
            // isPluginNotInstalled.
            sp.edit().putString(type, installPath).apply();
        } catch (Exception e) {
            LogUtil.error("install exception: " + e.getMessage());
            return null;
        } finally {
            FileUtils.closeQuietly(inputStream);
        }
        return pluginInfo;
    }

    /**
     * Copies the native libraries for the device's primary ABI from the APK's lib/ folder into
     * destDir, using only each entry's file name.
     */
    private static void extractLibs(File apkFile, File destDir) throws Exception {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(apkFile);
            String archive2Lib = "lib/";
            Map<String, List<ZipEntry>> abi2Files = new HashMap<>();
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String name = zipEntry.getName();
                // A leading slash is dropped only for grouping; the copy step below uses just the
                // part after the last slash, so it does not matter there.
                if (name.startsWith("/")) {
                    name = name.substring(1);
                }

                if (name.startsWith(archive2Lib) && !zipEntry.isDirectory()) {
                    // The ABI is the folder right after "lib/", e.g. "lib/arm64-v8a/libx.so" gives
                    // "arm64-v8a". A file directly in lib/ has no further slash and is grouped as
                    // armeabi.
                    int index = name.indexOf('/', archive2Lib.length());
                    String abiTag = "armeabi";
                    if (index > 0) {
                        abiTag = name.substring(archive2Lib.length(), index).toLowerCase();
                    }
                    List<ZipEntry> zipEntries = abi2Files.get(abiTag);
                    if (zipEntries == null) {
                        zipEntries = new LinkedList<>();
                        abi2Files.put(abiTag, zipEntries);
                    }
                    zipEntries.add(zipEntry);
                }
            }
            String arch = Build.CPU_ABI;
            // Falls back to the armeabi group when the device ABI has no folder; if neither exists
            // nothing is extracted.
            List<ZipEntry> list = abi2Files.get(arch.toLowerCase());
            if (list == null) {
                list = abi2Files.get("armeabi");
            }
            boolean hasLib = list != null;
            if (hasLib) {
                for (ZipEntry zipEntry : list) {
                    String name = zipEntry.getName();
                    int index = name.lastIndexOf('/');
                    // Subfolders are flattened, so files with the same name overwrite each other
                    // in destDir.
                    name = name.substring(index + 1);
                    File destFile = new File(destDir, name);
                    FileUtils.copyStreamToFile(zipFile.getInputStream(zipEntry), destFile);
                }
            }
            LogUtil.debug("arch: " + arch + ", hasLib: " + hasLib);
        } finally {
            if (zipFile != null) {
                zipFile.close();
            }
        }
    }
}
