package com.meizu.update.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (self-update SDK): what a plugin check asks for, and how often.
 */
public class PluginUpdateConfig {
    long checkInterval;
    final List<PluginUnity> unities = new ArrayList<>();

    public void setCheckInterval(long checkInterval) {
        this.checkInterval = checkInterval;
    }

    public void addPluginUnity(PluginUnity unity) {
        unities.add(unity);
    }
}
