/*
 * Narrows CountingHolder without adding methods. ListeningHolderImpl reuses CountingHolderImpl's
 * storage of the wrapped value.
 */
package com.meizu.advertise.wrap;

public interface ListeningHolder extends CountingHolder {

    class ListeningHolderImpl extends CountingHolder.CountingHolderImpl implements ListeningHolder {
        public ListeningHolderImpl(Object value) {
            super(value);
        }
    }
}
