package com.meizu.update.util;

/**
 * Stand-in (self-update SDK): one plugin to check: its id, variant, host package and kind.
 */
public class PluginUnity {
    final String id;
    final String variant;
    final String packageName;
    final int type;

    public PluginUnity(String id, String variant, String packageName, int type) {
        this.id = id;
        this.variant = variant;
        this.packageName = packageName;
        this.type = type;
    }
}
