package com.meizu.update.component;

import com.meizu.update.util.PluginUpdateInfo;

import java.util.List;

/**
 * Stand-in (self-update SDK): the end of a plugin update check, with the plugins that have updates.
 */
public interface PluginCheckListener {
    void onCheckEnd(int code, List<PluginUpdateInfo> infos);
}
