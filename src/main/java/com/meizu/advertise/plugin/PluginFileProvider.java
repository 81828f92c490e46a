package com.meizu.advertise.plugin;

import java.io.File;

/**
 * A null result means no plugin file is available, and updatePlugin then stops.
 */
@SuppressWarnings("WeakerAccess")
public interface PluginFileProvider {
    /**
     * @param type        插件类型
     * @param version     插件版本
     * @param versionCode 插件版本号
     * @return 插件文件
     */
    File getPluginFile(String type, String version, int versionCode);
}
