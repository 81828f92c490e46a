/*
 * Answers each IdFetcher call directly from the FlymeIdentifier library, passing the stored
 * Context to the four identifier lookups; no caching or scheduling happens here.
 */
package com.meizu.statsapp.v3.lib.plugin.identifier;

import android.content.Context;

import com.meizu.flyme.identifier.FlymeIdentifier;

public class FlymeIdFetcher implements IdFetcher {
    private Context context;

    /**
     * Package-private; IdentifierController wraps it in a CachedIdFetcher.
     */
    FlymeIdFetcher(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        return FlymeIdentifier.isSupported();
    }

    @Override
    public String getUdid() {
        return FlymeIdentifier.getUdid(this.context);
    }

    @Override
    public String getOaid() {
        return FlymeIdentifier.getOaid(this.context);
    }

    @Override
    public String getVaid() {
        return FlymeIdentifier.getVaid(this.context);
    }

    @Override
    public String getAaid() {
        return FlymeIdentifier.getAaid(this.context);
    }
}
