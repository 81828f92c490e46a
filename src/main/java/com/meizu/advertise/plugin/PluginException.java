/*
 * Checked exception for plugin failures, with or without a detail message.
 */
package com.meizu.advertise.plugin;

public class PluginException extends Exception {

    public PluginException() {
    }

    public PluginException(String detailMessage) {
        super(detailMessage);
    }
}
