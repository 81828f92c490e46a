/*
 * Forwards every IdFetcher call unchanged to the wrapped delegate, giving subclasses a base whose
 * overrides can call super to reach that delegate.
 */
package com.meizu.statsapp.v3.lib.plugin.identifier;

public class DelegatingIdFetcher implements IdFetcher {
    private IdFetcher delegate;

    /**
     * Package-private, so only classes in this package construct it directly.
     */
    DelegatingIdFetcher(IdFetcher delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean isSupported() {
        return this.delegate.isSupported();
    }

    @Override
    public String getUdid() {
        return this.delegate.getUdid();
    }

    @Override
    public String getOaid() {
        return this.delegate.getOaid();
    }

    @Override
    public String getVaid() {
        return this.delegate.getVaid();
    }

    @Override
    public String getAaid() {
        return this.delegate.getAaid();
    }
}
