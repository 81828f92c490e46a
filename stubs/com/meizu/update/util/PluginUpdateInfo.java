package com.meizu.update.util;

/**
 * Stand-in (self-update SDK): a plugin update found by a check; the stand-in never finds one.
 */
public class PluginUpdateInfo {
}
