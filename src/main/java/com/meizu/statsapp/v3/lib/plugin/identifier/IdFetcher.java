/*
 * Package-private contract for a source that reports support and four device identifier strings.
 */
package com.meizu.statsapp.v3.lib.plugin.identifier;

interface IdFetcher {
    boolean isSupported();

    String getUdid();

    String getVaid();

    String getOaid();

    String getAaid();
}
